/*
 * Binds RoomItem entries to rows with the room name and an icon. The row layout comes from the
 * layout field, which RoomConfigAdapter replaces in its constructor, so both layouts need a
 * tv_name and an img_icon view. The icon is picked by using the room's roomType as an index into
 * MyApplication's arrroomicon.
 */
package com.ixvemex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvemex.MyApplication;
import com.ixvemex.R;
import com.ixvemex.model.RoomItem;

import java.util.List;

/**
 * Rooms in the side menu. MainActivity reads the room name back from tv_name.
 */
public class RoomItemAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<RoomItem> mData;
	Context context;
	/**
	 * Read each time a row view is inflated; a subclass sets it in its constructor, before the
	 * list asks for any view.
	 */
	int layout = R.layout.adapter_roomitem;

	public RoomItemAdapter(Context ctx, List<RoomItem> mData) {
		this.context = ctx;
		this.mInflater = LayoutInflater.from(ctx);
		this.mData = mData;
	}

	/**
	 * Only swaps the reference; the caller calls notifyDataSetChanged.
	 */
	public void setmData(List<RoomItem> mData) {
		this.mData = mData;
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
		return 0;
	}

	public class ViewHolder {
		public TextView name;
		public ImageView icon;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(layout, null);
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.icon = (ImageView) convertView.findViewById(R.id.img_icon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(mData.get(position).getRoomName());
		// roomType must be a valid index into arrroomicon; roomType 0 shows the first icon.
		holder.icon.setImageResource(((MyApplication) context.getApplicationContext()).arrroomicon[mData.get(position).getRoomType()]);
		return convertView;
	}
}
