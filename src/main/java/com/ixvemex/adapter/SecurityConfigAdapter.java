/*
 * Backs the security settings list, where each SecurityItem row shows a lamp icon, its device
 * name, its linked event name (or 未设置) and a push on/off toggle. The owning SecurityConfigActivity
 * builds messages and shows a progress dialog, and MyApplication with its DataSPUtil sends socket
 * messages and saves settings. Tapping the toggle depends on the application's
 * isLong_range_control: it either sends a request to the device or flips and saves the flag
 * locally.
 */
package com.ixvemex.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvemex.MyApplication;
import com.ixvemex.R;
import com.ixvemex.activity.SecurityConfigActivity;
import com.ixvemex.model.SecurityItem;
import com.ixvemex.util.DataSPUtil;

import java.util.List;

public class SecurityConfigAdapter extends BaseAdapter {
	SecurityConfigActivity context;

	private List<SecurityItem> mData;
	private LayoutInflater mInflater;
	MyApplication myapp;
	DataSPUtil util;

	public SecurityConfigAdapter(SecurityConfigActivity  context, List<SecurityItem> mData) {
		this.context=context; 
		this.mInflater = LayoutInflater.from(context);
		this.mData = mData;
		myapp=((MyApplication) context.getApplicationContext());
		util=myapp.dsu;
	}
	
	/**
	 * Replaces the list without notifying, so callers refresh the view themselves.
	 */
	public void setmData(List<SecurityItem> src){
		mData=src;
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final SecurityItem item=mData.get(position);
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.adapter_securityconfig, null);
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.icon = (ImageView) convertView.findViewById(R.id.img_icon);
			holder.tv_ifset = (TextView) convertView.findViewById(R.id.tv_ifset);
			holder.tvopen = (TextView) convertView.findViewById(R.id.tvopen);
 
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The toggle background follows getIf_log: the lamp-on drawable when true, lamp-off when
		// false.
		if(mData.get(position).getIf_log()){
			holder.tvopen.setBackground(context.getResources().getDrawable(R.drawable.img_scene_lamp_on));
		}else{
			holder.tvopen.setBackground(context.getResources().getDrawable(R.drawable.img_scene_lamp_off));
		}
		
		// The listener is set again on every call because recycled views move between positions.
		// It acts on the item captured for this position.
		holder.tvopen.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(((MyApplication) context.getApplicationContext()).isLong_range_control ){
					// 远程控制时发送开关切换请求，由设备确认后更新
					context.current_itemid=item.getId();
				 	myapp.msg_case=myapp.MSG_LOGSWICHER;
		        	myapp.sendSocket(context.getMsg((short)item.getId(),!item.getIf_log()));
					context.showdialog(5000, "报警推送设置", "数据处理中");
					
				} else {
					// Without remote control, the flag flips at once, the application's arrse list
					// is written to storage and the list redraws.
					item.setIf_log(!item.getIf_log());
					util.setarrsefronsp(myapp.arrse);
	 				SecurityConfigAdapter.this.notifyDataSetChanged();

				}
			}
		});
		
		holder.icon.setImageResource(R.drawable.icon_securitylamp);
		holder.name.setText(mData.get(position).getDevice_name());
		// The event name goes into tv_ifset and is also appended as a second line under the device
		// name, e.g. "Lamp\n已设置：Night".
		if(((MyApplication) context.getApplicationContext()).find_eventitembyid(mData.get(position).getEvent_num())!=null){
			holder.tv_ifset.setText("已设置："+((MyApplication) context.getApplicationContext()).find_eventitembyid(mData.get(position).getEvent_num()).getName());
			holder.name.setText(holder.name.getText()+"\n已设置："+((MyApplication) context.getApplicationContext()).find_eventitembyid(mData.get(position).getEvent_num()).getName());
		}else{
			holder.name.setText(holder.name.getText()+"\n未设置");
			holder.tv_ifset.setText("未设置");
		}
		return convertView;
	}

	public class ViewHolder {
		public TextView name;
		public ImageView icon;
		public TextView tv_ifset,tvopen;

	}

}
