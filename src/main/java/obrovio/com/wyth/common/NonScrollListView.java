/*
 * A ListView that measures itself tall enough to lay out every row, so its own height grows with
 * the adapter's content.
 */
package obrovio.com.wyth.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class NonScrollListView extends ListView{

	public NonScrollListView(Context context) {
		super(context);
	}

	public NonScrollListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public NonScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
       {
       // Measure at full content height so the list itself never scrolls
       int heightSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);

       super.onMeasure(widthMeasureSpec, heightSpec);

       // Storing the measured height in the layout params holds later layouts at that height.
       getLayoutParams().height = getMeasuredHeight();
    }

}
