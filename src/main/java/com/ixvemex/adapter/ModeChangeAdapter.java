/*
 * Lists scanned access points, one comma-separated string per row. getView splits each string and
 * reads the name from field 1, the security type from field 3 and a signal value from field 4. It
 * maps these onto a name label, a lock icon and one of three Wi-Fi strength icons. Row views are
 * recycled through a ViewHolder stored as the view's tag.
 */
package com.ixvemex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvemex.R;

import java.util.ArrayList;

public class ModeChangeAdapter extends BaseAdapter {
Context context;
	private ArrayList<String> mData;
	private LayoutInflater mInflater;

	public ModeChangeAdapter(Context context,ArrayList<String> mData) {
		this.context=context;
		this.mInflater = LayoutInflater.from(context);
		this.mData = mData;
	}


	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.adapter_modechange, null);
			holder.name = (TextView) convertView.findViewById(R.id.tv_apname);
			holder.islock = (ImageView) convertView.findViewById(R.id.iv_islock);
			holder.wifi = (ImageView) convertView.findViewById(R.id.iv_wifi);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		
		int siganl = -9999;
		String[] row = mData.get(position).split(",");
		try {
			 
			siganl = getSingal(row);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Signal buckets: 33 or below gives img_wifi_1, above 66 gives img_wifi_3, and 34 to 66
		// gives img_wifi_2. For example, "x,Home,y,WPA,70" shows img_wifi_3, the name "Home" and
		// the lock.
		if (siganl <= 33) {
			holder.wifi.setImageResource(R.drawable.img_wifi_1);
		} else if (siganl>66) {
			holder.wifi.setImageResource(R.drawable.img_wifi_3);
		}else{
			holder.wifi.setImageResource(R.drawable.img_wifi_2);
		}
		
		String ap_name="";
		try {
			ap_name=row[1];
		} catch (Exception e) {
		}
		holder.name.setText(ap_name);
		String wifi_type="";
		// A row with fewer than four fields leaves wifi_type empty, which is not "NONE", so the
		// lock stays visible.
		try {
			wifi_type=row[3];
		} catch (Exception e) {
	 
		}
		if (wifi_type.equals("NONE")) {
			holder.islock.setVisibility(View.INVISIBLE);
		}else{
			holder.islock.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	private int getSingal(String[] row) {
		// Returned when field 4 is missing or not an integer, so such rows land in the lowest
		// signal bucket.
		int singal = 10;
		try{
			singal = Integer.valueOf(row[4]);
			return singal;
		}catch(Exception e){
			return singal;
		}
		
	}

	public class ViewHolder {
		public TextView name;
		public ImageView wifi; 
		public ImageView islock;
 
	}
}
