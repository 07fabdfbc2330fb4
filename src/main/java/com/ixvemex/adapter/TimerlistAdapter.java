/*
 * Lists timers for Add_timerActivity, where each TimerItem row shows a short number, its run time
 * as HH:mm, the weekdays it repeats on and an on/off toggle. Tapping the toggle builds a message
 * through the activity, records the pending state on it, sends the message through MyApplication's
 * socket and shows a progress dialog. Row views are recycled through a ViewHolder kept as the
 * view's tag.
 */
package com.ixvemex.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvemex.MyApplication;
import com.ixvemex.R;
import com.ixvemex.activity.Add_timerActivity;
import com.ixvemex.model.TimerItem;
import com.ixvemex.util.ByteUtil;

import java.util.ArrayList;

public class TimerlistAdapter extends BaseAdapter {

 
	Add_timerActivity ctx;
	private LayoutInflater mInflater;
	ArrayList<TimerItem> list;
	MyApplication myapp;

	public TimerlistAdapter(Add_timerActivity ctx, ArrayList<TimerItem> list) {
		this.ctx=ctx;  
		this.mInflater = LayoutInflater.from(ctx);
		this.list = list;
		myapp=((MyApplication) ctx.getApplicationContext());
	}

 

	@Override
	public int getCount() {
		return list.size();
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
		final TimerItem item=list.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.adapter_timerlist, null);
			holder.tv_timertitle = (TextView) convertView.findViewById(R.id.tv_timertiele);
			holder.tv_timeopen = (TextView) convertView.findViewById(R.id.tv_timeopen);
			holder.tv_loop = (TextView) convertView.findViewById(R.id.tv_loop);
			holder.btn_timeopen = (TextView) convertView.findViewById(R.id.btn_timeopen);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.btn_timeopen.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			 	// The requested state is 2 when the timer is currently on (ifopen 1) and 1
			 	// otherwise. It is stored on the activity as adapterifopen, together with the id
			 	// as current_id.
			 	byte check=1;
				if(item.getIfopen()==1){
					check=2;
				}else{
					check=1;
				}
				ctx.adapterifopen=check; 
				ctx.current_id=item.getId();
				byte[] msg = ctx.getMsg(item.getId(), check, (byte)item.getWeek(),(byte) item.getLoop(), item.getTime());
		    	myapp.msg_case=myapp.MSG_TIMERHANDLE; 
				myapp.sendSocket(msg);
				ctx.showdialog(5000, "修改定时", "数据发送中");
		    	// The item itself is not modified here, so this redraw shows its existing state.
		    	TimerlistAdapter.this.notifyDataSetChanged();

			}
		});
		
		// Shows the last decimal digit of the id, e.g. id 23 gives "3".
		holder.tv_timertitle.setText(item.getId() - item.getId()/10*10+"");
		
		String showtime_h,showtime_m;
		// getTime is in seconds. For 27000, 27000/3600 = 7 hours, padded to "07", and (27000 -
		// 25200)/60 = 30 minutes, so the row reads "07:30执行".
		if (item.getTime() / 3600>=10) {
			showtime_h=item.getTime() / 3600+"";
		}else{
			showtime_h="0"+item.getTime() / 3600;
		}
		if ((item.getTime() - item.getTime() /3600*3600)/60>=10) {
			showtime_m=((item.getTime() - item.getTime() /3600*3600)/60)+"";
		}else{
			showtime_m="0"+(item.getTime() - item.getTime() /3600*3600)/60;
		}
		
		holder.tv_timeopen.setText(showtime_h+":"+showtime_m+"执行");
		holder.tv_loop.setText(getText(item.getWeek()));
		
		if(item.getIfopen()==1){
			holder.btn_timeopen.setBackground(ctx.getResources().getDrawable(R.drawable.img_scene_lamp_on));
		}else{
			holder.btn_timeopen.setBackground(ctx.getResources().getDrawable(R.drawable.img_scene_lamp_off));
		}
		
		// Enabled timers use black text and disabled ones use grgray.
		if(item.getIfopen()==1){
			holder.tv_timeopen.setTextColor(ctx.getResources().getColor(R.color.black));
			holder.tv_loop.setTextColor(ctx.getResources().getColor(R.color.black));
		}else{
			holder.tv_timeopen.setTextColor(ctx.getResources().getColor(R.color.grgray));
			holder.tv_loop.setTextColor(ctx.getResources().getColor(R.color.grgray));
		}
		return convertView;
	}
  
	/**
	 * Walks bits 1 to 7 of week and appends myapp.week[i-1] after "周" for each bit that
	 * ByteUtil.GetBit reports as 1. If no bit matches, it returns "未设置".
	 */
	private String getText(int week) {
		String text="周";
		for(int i=1;i<8;i++){
			  if(ByteUtil.GetBit((byte) week, i)==1){
				  text=text+myapp.week[i-1];
			  }
		}
		if(text.equals("周")){
			text="未设置";
		}
		return text;
	}



	public class ViewHolder {
		TextView btn_timeopen;
		private TextView tv_timertitle,tv_timeopen,tv_loop;

	}
	/**
	 * Replaces the list without notifying, so call notifyDataSetChanged afterwards to redraw.
	 */
	public void setData(ArrayList<TimerItem> list){
		this.list=list;
	}

}
