/*
 * Binds SceneItem entries to rows with the scene name and its icon, colouring the name by isopen.
 * The row layout is held in the layout field so SceneConfigAdapter can swap it while reusing this
 * getView; both layouts need a tv_name and an img_icon view. Each call sets name, icon and colour
 * again, so a recycled row never keeps another scene's look.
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
import com.ixvemex.model.SceneItem;

import java.util.List;

/**
 * Scenes on the main screen. The scene that ran last (isopen) is drawn in orange.
 */
public class SceneItemAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<SceneItem> mData;
	Context context;
	/**
	 * Set by SceneConfigAdapter's constructor before any view is built.
	 */
	int layout = R.layout.adapter_sceneitem;

	public SceneItemAdapter(Context ctx, List<SceneItem> mData) {
		this.context = ctx;
		this.mInflater = LayoutInflater.from(ctx);
		this.mData = mData;
	}

	/**
	 * Only swaps the reference; the caller calls notifyDataSetChanged.
	 */
	public void setdata(List<SceneItem> mData) {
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
		SceneItem si = mData.get(position);
		holder.name.setText(si.getSname());
		// imgposition indexes arrsceneicon, so imgposition 2 shows the third icon.
		holder.icon.setImageResource(((MyApplication) context.getApplicationContext()).arrsceneicon[si.getImgposition()]);
		// Both colours are opaque ARGB values: 0xFFFF6600 is orange and 0xFF333333 dark grey.
		if (si.isIsopen()) {
			holder.name.setTextColor(0xFFFF6600);
		} else {
			holder.name.setTextColor(0xFF333333);
		}
		return convertView;
	}
}
