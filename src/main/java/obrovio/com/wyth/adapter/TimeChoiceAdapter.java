/*
 * Shows each session's time in a list row. The list is read straight from the caller's maps, and
 * the text after the first space of each "date" value is shown.
 */
package obrovio.com.wyth.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import obrovio.com.wyth.R;

/**
 * One row per session of the chosen day, in the given order, showing the session's time
 * ("2024-05-03 19:00" shows "19:00").
 */
public class TimeChoiceAdapter extends BaseAdapter {
    private final Context mContext;
    /**
     * The caller's list is kept as given, so changes to it appear after the adapter is refreshed.
     */
    private final List<Map> mConcertList;

    public TimeChoiceAdapter(Context context, List<Map> concertList) {
        this.mContext = context;
        this.mConcertList = concertList;
    }

    @Override
    public int getCount() {
        return mConcertList.size();
    }

    @Override
    public Object getItem(int position) {
        return mConcertList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.listview_time, parent, false);
        }
        // String.valueOf turns a missing "date" into "null" instead of throwing.
        String date = String.valueOf(mConcertList.get(position).get("date"));
        // Everything after the first space is kept, so "x y z" shows "y z"; a value without a
        // space is shown whole.
        String time = date.contains(" ") ? date.substring(date.indexOf(' ') + 1) : date;
        ((TextView) convertView.findViewById(R.id.text_time_date)).setText(time);
        return convertView;
    }
}
