/*
 * Binds a list of EventItem to list rows that show only each event's name. getView inflates
 * adapter_eventconfig only when no recycled view is offered, keeps its TextView in a ViewHolder
 * stored as the view's tag, and on reuse just rewrites the text. The adapter holds the caller's
 * list itself rather than a copy, so changes to it show once the caller calls
 * notifyDataSetChanged.
 */
package com.ixvemex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvemex.R;
import com.ixvemex.model.EventItem;

import java.util.List;

/**
 * Event names, for the event settings screen and the event picker.
 */
public class EventConfigAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<EventItem> mData;
	Context context;

	public EventConfigAdapter(Context ctx, List<EventItem> mData) {
		this.context = ctx;
		this.mInflater = LayoutInflater.from(ctx);
		this.mData = mData;
	}

	/**
	 * Only swaps the reference; the caller calls notifyDataSetChanged.
	 */
	public void setmData(List<EventItem> mData) {
		this.mData = mData;
	}

	@Override
	public int getCount() {
		// mData must not be null; an empty list shows no rows.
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
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.adapter_eventconfig, null);
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(mData.get(position).getName());
		return convertView;
	}
}
