/*
 * Feeds the cover flow from a list that setData replaces as a whole. Positions double as item ids,
 * and each row reuses the recycled view when there is one, setting only its image.
 */
package obrovio.com.wyth.Activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

import obrovio.com.wyth.R;

/**
 * The cards of the skin cover flow: one picture per entity.
 */
public class CoverFlowAdapter extends BaseAdapter {
    private final Context mContext;
    /**
     * Starts empty, so getCount is 0 before setData.
     */
    private ArrayList<PhotoEntitiy> mData = new ArrayList<>(0);

    public CoverFlowAdapter(Context context) {
        mContext = context;
    }

    /**
     * Keeps the caller's list itself, not a copy; later changes to that list show through.
     */
    public void setData(ArrayList<PhotoEntitiy> data) {
        mData = data;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.coverflow_item, parent, false);
        }
        ((ImageView) convertView.findViewById(R.id.coverflow_image)).setImageResource(mData.get(position).imageResId);
        return convertView;
    }
}
