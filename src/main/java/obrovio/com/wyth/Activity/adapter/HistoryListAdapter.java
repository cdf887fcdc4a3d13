/*
 * Supplies HistoryEntitiy items to an adapter view, with items appended in order through AddData.
 * getView inflates history_item only when no recycled view is given and caches its three child
 * views in a ViewHolder stored as the view tag. On every call it binds the item's image url
 * through Picasso with a circular crop, then its content and its time.
 */
package obrovio.com.wyth.Activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import jp.wasabeef.picasso.transformations.CropCircleTransformation;

import obrovio.com.wyth.R;

public class HistoryListAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<HistoryEntitiy> mData;

	public HistoryListAdapter(Context context) {
		mContext = context;
		mData = new ArrayList<>(0);
	}
	
	/**
	 * Only appends; it does not call notifyDataSetChanged, so a list already on screen refreshes
	 * only when the caller notifies it.
	 */
	public void AddData(HistoryEntitiy e ){
		mData.add(e);
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public HistoryEntitiy getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it changes when items shift.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Context context = parent.getContext();
		final ViewHolder holder;

		// A recycled view already carries a holder in its tag, so inflating and the findViewById
		// lookups happen once per row view.
		if (convertView == null) {
			final LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			convertView = inflater.inflate(R.layout.history_item, parent,
					false);

			holder = new ViewHolder();
			holder.image = (CircleImageView) convertView
					.findViewById(R.id.circle_img);
			holder.content = (TextView) convertView
					.findViewById(R.id.content);
			holder.time = (TextView) convertView.findViewById(R.id.time);

			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

				}
			});

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// bind the current item on both new and recycled views
		Picasso.with(mContext).load(mData.get(position).url)
				.transform(new CropCircleTransformation()).into(holder.image);
		holder.content.setText(mData.get(position).content);
		holder.time.setText(mData.get(position).time);

		return convertView;
	}

	/**
	 * Caches the row's child views so that binding a recycled row needs no lookups.
	 */
	static class ViewHolder {
		public CircleImageView image;
		public TextView content;
		public TextView time;
	}
}
