package obrovio.com.wyth.common;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of text rows with one blank row above and below the list. When a scroll made
 * by the user stops, the wheel snaps to the nearest row and reports it with its position counted
 * with that blank row, i.e. the list index plus one.
 */
public class WheelView extends ScrollView {
    public interface OnWheelViewListener {
        void onWheelItemSelected(WheelView wheel, int position, String title);
    }

    private static final int OFFSET = 1;
    private static final int ROW_DP = 40;

    private final LinearLayout rows;
    private final List<String> items = new ArrayList<>();
    private final int rowHeight;
    private int selectedIndex = OFFSET;
    private OnWheelViewListener listener;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
        rowHeight = (int) (ROW_DP * context.getResources().getDisplayMetrics().density);
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        addView(rows);
    }

    public void setOnWheelViewListener(OnWheelViewListener listener) {
        this.listener = listener;
    }

    /** Replaces the rows with a copy of the given list and selects the first one. */
    public void setItems(List<String> list) {
        items.clear();
        for (int i = 0; i < OFFSET; i++) items.add("");
        items.addAll(list);
        for (int i = 0; i < OFFSET; i++) items.add("");
        rows.removeAllViews();
        for (String item : items) {
            TextView row = new TextView(getContext());
            row.setGravity(Gravity.CENTER);
            row.setText(item);
            row.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));
            rows.addView(row);
        }
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            params.height = rowHeight * (OFFSET * 2 + 1);
            setLayoutParams(params);
        }
        setSeletion(0);
    }

    /** Selects the row at the given list index, without telling the listener. */
    public void setSeletion(int index) {
        selectedIndex = index + OFFSET;
        scrollTo(0, index * rowHeight);
        highlight();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        selectedIndex = Math.round((float) t / rowHeight) + OFFSET;
        highlight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = super.onTouchEvent(ev);
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            postDelayed(new SettleCheck(getScrollY()), 50);
        }
        return handled;
    }

    /** Waits until the scroll stops, then snaps to the row and reports it. */
    private class SettleCheck implements Runnable {
        private final int lastY;

        SettleCheck(int lastY) {
            this.lastY = lastY;
        }

        @Override
        public void run() {
            if (getScrollY() != lastY) {
                postDelayed(new SettleCheck(getScrollY()), 50);
                return;
            }
            int index = Math.min(Math.max(selectedIndex - OFFSET, 0), items.size() - OFFSET * 2 - 1);
            setSeletion(index);
            if (listener != null) listener.onWheelItemSelected(WheelView.this, selectedIndex, items.get(selectedIndex));
        }
    }

    private void highlight() {
        for (int i = 0; i < rows.getChildCount(); i++) {
            ((TextView) rows.getChildAt(i)).setTextColor(i == selectedIndex ? Color.BLACK : Color.GRAY);
        }
    }
}
