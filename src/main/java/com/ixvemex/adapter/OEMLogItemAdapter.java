/*
 * Binds AlarmLogItem entries to three-text rows. For each row it shows the stored device name,
 * looks the sensor up by id in MyApplication to turn its type code into a label from
 * securitylamps, and formats the alarm time, held in milliseconds, as a date string. Row views are
 * reused through a ViewHolder kept in the view's tag, and every call rewrites all three texts.
 */
package com.ixvemex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvemex.MyApplication;
import com.ixvemex.R;
import com.ixvemex.model.AlarmLogItem;
import com.ixvemex.model.SecurityItem;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Alarm log rows: device name, device type and alarm time, newest first as the list holds them.
 */
public class OEMLogItemAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<AlarmLogItem> mData;
	Context context;
	MyApplication myapp;
	/**
	 * One formatter per adapter, used only from getView; the pattern is applied in the device's
	 * default time zone and locale.
	 */
	SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public OEMLogItemAdapter(Context ctx, List<AlarmLogItem> mData) {
		this.context = ctx;
		this.mInflater = LayoutInflater.from(ctx);
		this.mData = mData;
		myapp = (MyApplication) ctx.getApplicationContext();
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
		public TextView type;
		public TextView time;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.adapter_oemlogitem, null);
			holder.name = (TextView) convertView.findViewById(R.id.txt_name);
			holder.type = (TextView) convertView.findViewById(R.id.txt_type);
			holder.time = (TextView) convertView.findViewById(R.id.txt_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		AlarmLogItem log = mData.get(position);
		holder.name.setText(log.getDeviceName());
		// The type comes from the sensor with that id, if it is still there.
		SecurityItem item = myapp.findseitembyid(log.getId());
		// The range check keeps the index between 0 and 7: type 233 (0xE9) gives securitylamps[2],
		// while any other type, or a sensor that was not found, shows the unknown-device label.
		if (item != null && item.getDevice_type() >= 231 && item.getDevice_type() <= 238) {
			holder.type.setText(myapp.securitylamps[item.getDevice_type() - 231]);
		} else {
			holder.type.setText("未知设备");
		}
		// alarmtime is taken as milliseconds since 1970-01-01 UTC, so 1000 is shown as one second
		// past that midnight, converted to local time.
		holder.time.setText(format.format(new Date(log.getAlarmtime())));
		return convertView;
	}
}
