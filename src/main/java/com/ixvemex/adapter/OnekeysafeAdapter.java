package com.ixvemex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvemex.R;
import com.ixvemex.model.OnekeysafeItem;

import java.util.List;

/**
 * Arming profiles on the main screen, followed by two fixed rows: arm all at position size and
 * disarm all at size + 1, as MainActivity's click handler expects.
 */
public class OnekeysafeAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<OnekeysafeItem> mData;
	Context context;

	public OnekeysafeAdapter(Context ctx, List<OnekeysafeItem> mData) {
		this.context = ctx;
		this.mInflater = LayoutInflater.from(ctx);
		this.mData = mData;
	}

	/**
	 * Only swaps the reference; the caller calls notifyDataSetChanged.
	 */
	public void setmData(List<OnekeysafeItem> mData) {
		this.mData = mData;
	}

	@Override
	public int getCount() {
		return mData.size() + 2;
	}

	@Override
	public Object getItem(int position) {
		return null;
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
			convertView = mInflater.inflate(R.layout.adapter_onekeysafe, null);
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (position == mData.size()) {
			holder.name.setText("全部布防");
		} else if (position == mData.size() + 1) {
			holder.name.setText("全部撤防");
		} else {
			holder.name.setText(mData.get(position).getName());
		}
		return convertView;
	}
}
