/*
 * Shows up to five title and content rows built from a string map handed to newInstance.
 * newInstance stores the map in the fragment arguments, onCreate reads it back into seatInfoMap,
 * and onCreateView inflates the layout, binds the views through init and fills rows in the map's
 * key order. Each key becomes a row title and its value becomes the row content. Rows and
 * separator lines past the entry count are hidden, and a null or empty map hides all of them.
 */
package obrovio.com.wyth.Activity.Fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import obrovio.com.wyth.R;

public class SeatInfoFragment extends Fragment {
    /**
     * Filled only in onCreate from the "seatInfo" argument and read in onCreateView; each key is a
     * row title and its value the row content.
     */
    private Map<String, String> seatInfoMap;

    private LinearLayout lay01, lay02, lay03, lay04, lay05;
    private TextView title01, title02, title03, title04, title05;
    private TextView content01, content02, content03, content04, content05;
    private View line01, line02, line03, line04;

    /**
     * The cast needs a map that is Serializable, such as a HashMap, or a ClassCastException is
     * thrown. A null map passes through and later hides every row.
     */
    public static SeatInfoFragment newInstance(Map<String, String> info) {
        SeatInfoFragment fragment = new SeatInfoFragment();
        // Kept in the arguments, which the system hands back when it recreates the fragment.
        Bundle args = new Bundle();
        args.putSerializable("seatInfo", (Serializable) info);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the fragment was built through newInstance, since getArguments returns null for
        // a fragment created without arguments.
        seatInfoMap = (Map<String, String>) getArguments().getSerializable("seatInfo");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A retained instance is not destroyed on configuration changes, so seatInfoMap survives
        // without onCreate running again.
        setRetainInstance(true);
        View rootView = inflater.inflate(R.layout.fragment_seatinfo, container, false);
        // init must run before any visibility or text call below, because every view field is null
        // until it does.
        init(rootView);

        if (seatInfoMap == null || seatInfoMap.isEmpty()) {
            lay01.setVisibility(View.GONE);
            lay02.setVisibility(View.GONE);
            lay03.setVisibility(View.GONE);
            lay04.setVisibility(View.GONE);
            lay05.setVisibility(View.GONE);

            line01.setVisibility(View.GONE);
            line02.setVisibility(View.GONE);
            line03.setVisibility(View.GONE);
            line04.setVisibility(View.GONE);
        } else {

            try {
                int number = seatInfoMap.size();
                // Row order is the map's iteration order, so a HashMap gives no fixed order while
                // a LinkedHashMap keeps insertion order.
                List<String> keylist = new ArrayList<>(seatInfoMap.keySet());


                // Example: three entries fill rows 1 to 3, hide rows 4 and 5, keep line01 and
                // line02 and hide line03 and line04. A map with more than five entries matches no
                // case, so the layout keeps its inflated defaults.
                switch (number) {
                    case 1:
                        title01.setText(keylist.get(0));
                        content01.setText(seatInfoMap.get(keylist.get(0)));

                        lay02.setVisibility(View.GONE);
                        lay03.setVisibility(View.GONE);
                        lay04.setVisibility(View.GONE);
                        lay05.setVisibility(View.GONE);

                        line01.setVisibility(View.GONE);
                        line02.setVisibility(View.GONE);
                        line03.setVisibility(View.GONE);
                        line04.setVisibility(View.GONE);
                        break;

                    case 2:
                        title01.setText(keylist.get(0));
                        content01.setText(seatInfoMap.get(keylist.get(0)));

                        title02.setText(keylist.get(1));
                        content02.setText(seatInfoMap.get(keylist.get(1)));

                        lay03.setVisibility(View.GONE);
                        lay04.setVisibility(View.GONE);
                        lay05.setVisibility(View.GONE);

                        line02.setVisibility(View.GONE);
                        line03.setVisibility(View.GONE);
                        line04.setVisibility(View.GONE);
                        break;

                    case 3:
                        title01.setText(keylist.get(0));
                        content01.setText(seatInfoMap.get(keylist.get(0)));

                        title02.setText(keylist.get(1));
                        content02.setText(seatInfoMap.get(keylist.get(1)));

                        title03.setText(keylist.get(2));
                        content03.setText(seatInfoMap.get(keylist.get(2)));

                        lay04.setVisibility(View.GONE);
                        lay05.setVisibility(View.GONE);

                        line03.setVisibility(View.GONE);
                        line04.setVisibility(View.GONE);
                        break;

                    case 4:
                        title01.setText(keylist.get(0));
                        content01.setText(seatInfoMap.get(keylist.get(0)));

                        title02.setText(keylist.get(1));
                        content02.setText(seatInfoMap.get(keylist.get(1)));

                        title03.setText(keylist.get(2));
                        content03.setText(seatInfoMap.get(keylist.get(2)));

                        title04.setText(keylist.get(3));
                        content04.setText(seatInfoMap.get(keylist.get(3)));

                        lay05.setVisibility(View.GONE);

                        line04.setVisibility(View.GONE);
                        break;

                    // With five entries every row and every line stays visible, so nothing is
                    // hidden.
                    case 5:
                        title01.setText(keylist.get(0));
                        content01.setText(seatInfoMap.get(keylist.get(0)));

                        title02.setText(keylist.get(1));
                        content02.setText(seatInfoMap.get(keylist.get(1)));

                        title03.setText(keylist.get(2));
                        content03.setText(seatInfoMap.get(keylist.get(2)));

                        title04.setText(keylist.get(3));
                        content04.setText(seatInfoMap.get(keylist.get(3)));

                        title05.setText(keylist.get(4));
                        content05.setText(seatInfoMap.get(keylist.get(4)));


                        break;
                }
            } catch (Throwable e) {
                // Any failure while filling rows is only printed, and the view is still returned
                // with the rows set so far.
                e.printStackTrace();
            }
        }

        return rootView;
    }

    /**
     * Looks up all nineteen views from the inflated layout; the casts assume fragment_seatinfo
     * declares these ids with these view types.
     */
    private void init(View rootView) {
        lay01 = (LinearLayout) rootView.findViewById(R.id.lay01);
        lay02 = (LinearLayout) rootView.findViewById(R.id.lay02);
        lay03 = (LinearLayout) rootView.findViewById(R.id.lay03);
        lay04 = (LinearLayout) rootView.findViewById(R.id.lay04);
        lay05 = (LinearLayout) rootView.findViewById(R.id.lay05);

        title01 = (TextView) rootView.findViewById(R.id.title01);
        title02 = (TextView) rootView.findViewById(R.id.title02);
        title03 = (TextView) rootView.findViewById(R.id.title03);
        title04 = (TextView) rootView.findViewById(R.id.title04);
        title05 = (TextView) rootView.findViewById(R.id.title05);

        content01 = (TextView) rootView.findViewById(R.id.content01);
        content02 = (TextView) rootView.findViewById(R.id.content02);
        content03 = (TextView) rootView.findViewById(R.id.content03);
        content04 = (TextView) rootView.findViewById(R.id.content04);
        content05 = (TextView) rootView.findViewById(R.id.content05);

        line01 = rootView.findViewById(R.id.line01);
        line02 = rootView.findViewById(R.id.line02);
        line03 = rootView.findViewById(R.id.line03);
        line04 = rootView.findViewById(R.id.line04);

    }
}
