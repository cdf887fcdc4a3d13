/*
 * Holds one artist row for a list and a comparator that orders rows by artist sequence with the
 * default-locale Collator, comparing them as text, so "10" sorts before "9".
 */
package obrovio.com.wyth.common;

import java.text.Collator;
import java.util.Comparator;

public class ListViewData {
	public String mArtistSeq;
	public String mArtistName;
	public String mPIcPath;
	public String mMyArtistYn;

	public static final Comparator<ListViewData> ALPHA_COMPARATOR = new Comparator<ListViewData>() {
        private final Collator
                sCollator = Collator.getInstance();

        @Override
        public int compare(ListViewData first, ListViewData second) {
            return sCollator.compare(first.mArtistSeq, second.mArtistSeq);
        }
    };
}
