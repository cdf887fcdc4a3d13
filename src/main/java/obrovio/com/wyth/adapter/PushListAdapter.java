/*
 * Keeps push entries as small arrays of text, date and link, and shows one row per entry. put and
 * clear change the list; getView shows only the text and the date.
 */
package obrovio.com.wyth.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import obrovio.com.wyth.R;

/**
 * Rows of the push drawer: each push's text and the date the server wrote for it.
 */
public class PushListAdapter extends BaseAdapter {
    private final Context mContext;
    /**
     * Each entry is {contents, dateText, link}, in the order put adds them.
     */
    private final ArrayList<String[]> mPushList = new ArrayList<>();

    public PushListAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * The link is stored at index 2 for whoever reads getItem; the row does not show it.
     */
    public void put(String contents, String dateText, String link) {
        mPushList.add(new String[]{contents, dateText, link});
    }

    public void clear() {
        mPushList.clear();
    }

    @Override
    public int getCount() {
        return mPushList.size();
    }

    @Override
    public Object getItem(int position) {
        return mPushList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row position, so it changes after clear or reordering.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused, and both texts are reset below so no old values remain.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.listview_push, parent, false);
        }
        String[] push = mPushList.get(position);
        ((TextView) convertView.findViewById(R.id.text_push_contents)).setText(push[0]);
        ((TextView) convertView.findViewById(R.id.text_push_date)).setText(push[1]);
        return convertView;
    }
}
