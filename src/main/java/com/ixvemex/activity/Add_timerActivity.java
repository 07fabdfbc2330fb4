/*
 * Lists the timers of one scene and lets the user add, open or delete them, and builds the binary
 * socket messages for listing and deleting timers. Timers come from the shared list in
 * MyApplication, filtered to the id band of the scene passed in the intent extra "id" plus one.
 * Deleting sends a message through the application socket and shows a timeout dialog. It then
 * waits for a TIMERHANDLE or TIMERDELETE broadcast, whose handler uses current_id to update the
 * shared list and redraw. Adding and editing hand off to TimerSetActivity with a computed or
 * chosen id.
 */
package com.ixvemex.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvemex.MyApplication;
import com.ixvemex.R;
import com.ixvemex.adapter.TimerlistAdapter;
import com.ixvemex.model.TimerItem;
import com.ixvemex.util.CommonUtil;
import com.ixvemex.util.Message2byteUtil;
import com.ixvemex.util.MyProgressDialog;

import java.util.ArrayList;
import java.util.Collections;

public class Add_timerActivity extends BaseActivity {

	ListView lv_timer;
	ArrayList<TimerItem> arr_ti;
	boolean isPending = false;
	int scene_id;
	myReciever reciver;
	MyApplication myapp;
	TimerlistAdapter adapter;
	MyProgressDialog mdialog;
	TextView tv_ifsettimer;
	/**
	 * Id of the timer chosen by the last long click. The broadcast receiver later acts on this id,
	 * so it must be set before the delete message goes out.
	 */
	public int current_id=11;//当前删除的id;
	boolean ifdelete = true;//确认可以删除
	/**
	 * Open state written into the shared timer when a TIMERHANDLE broadcast reports success.
	 */
	public byte adapterifopen=1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_timer);
		reciver = new myReciever();
		IntentFilter filter = new IntentFilter();
		filter.addAction("TIMERHANDLE");
		filter.addAction("TIMERDELETE");
		registerLocalReceiver(reciver, filter);
		myapp = (MyApplication) getApplicationContext();
		lv_timer = (ListView) findViewById(R.id.lv_timerlist);
		tv_ifsettimer = (TextView) findViewById(R.id.tv_ifsettimer);
		// The scene index from the caller. Its band of timer ids uses scene_id+1, so index 0
		// covers ids 11 to 19.
		scene_id = getIntent().getIntExtra("id", 1);
		arr_ti = finddatabysenceid(scene_id+1);
		adapter = new TimerlistAdapter(this, arr_ti);
		lv_timer.setAdapter(adapter);
		lv_timer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(Add_timerActivity.this, TimerSetActivity.class);
				// false marks an edit of an existing timer, while addtimer passes true for a new
				// one.
				intent.putExtra("type", false);
				intent.putExtra("id", arr_ti.get(position).getId());
				startActivity(intent);
			}
		});
		
		lv_timer.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				current_id=arr_ti.get(position).getId();
				new AlertDialog.Builder(Add_timerActivity.this).setTitle("提示").setMessage("确定删除这条数据吗?")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
							// Deleting is only allowed in remote-control mode. Otherwise the user
							// is sent back to the scene editor and this screen closes.
							if (!myapp.isLong_range_control) {
								Toast.makeText(Add_timerActivity.this, "登录状态改变，只有远程状态下才能设置定时", Toast.LENGTH_LONG).show();
								startActivity(new Intent(Add_timerActivity.this, EditSceneActivity.class));
								finish();
							} else {
								// A delete uses the same message as a timer setting, with type,
								// week, loop and time all zero and the timer id in the id field.
								byte[] msg = getMsg(((short)current_id), (byte) 0, (byte) 0, (byte) 0, 0);
								// msg_case is set before sending so that the reply is routed as a
								// timer deletion.
								myapp.msg_case = myapp.MSG_TIMERDELETE;
								myapp.sendSocket(msg);
								// The dialog gives the reply 5000 ms, and the receiver dismisses
								// it when an answer arrives.
								showdialog(5000, "删除定时", "数据删除中");
							}
					}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
							
					}
						}).create().show();
				return true;//为true时无法进入点击效果
			}
		});
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (adapter != null) {
			// Re-reads the band and sorts it with TimerItem's own ordering, so timers changed in
			// TimerSetActivity show in ascending order.
			arr_ti = finddatabysenceid(scene_id+1);
			Collections.sort(arr_ti);
			adapter.setData(arr_ti);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Copies the shared timers whose id lies strictly between group*10 and group*10+10, so group 3
	 * keeps 31 to 39. A null or empty shared list gives a new empty list. The result is a new list
	 * that holds the same TimerItem objects.
	 */
	private ArrayList<TimerItem> finddatabysenceid(int group) {
		//剔除非本场景定时
		ArrayList<TimerItem> arrti = new ArrayList<TimerItem>();
		if (myapp.arrti != null && myapp.arrti.size() != 0) {
			for (int i = 0; i < myapp.arrti.size(); i++) {//区分属于本场景
				if (group * 10 < myapp.arrti.get(i).getId() && myapp.arrti.get(i).getId() < group * 10 + 10) {
					arrti.add(myapp.arrti.get(i));
				}
			}
			return arrti;
		}
		return arrti;
	}

	class myReciever extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only these two actions are registered in onCreate(), so no other action arrives here.
			if (action.equals("TIMERHANDLE")) {
				boolean success = intent.getBooleanExtra("type", false);
				if (success) {
					// The timer may be gone from the shared list, so it is looked up and checked
					// before its open state changes.
					if(myapp.getTimerByid(current_id)!=null){
					myapp.getTimerByid(current_id).setIfopen(adapterifopen);}
					arr_ti = finddatabysenceid(scene_id+1);
					// The list is redrawn and a toast shown only when this screen has opened a
					// progress dialog; otherwise only arr_ti is refreshed.
					if (mdialog != null) {
						mdialog.dismiss();
						if (adapter != null) {
							adapter.setData(arr_ti);
							adapter.notifyDataSetChanged();
						}
						Toast.makeText(Add_timerActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
					}
				} else {
					if (mdialog != null) {
						mdialog.dismiss();
						Toast.makeText(Add_timerActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
					}
				}
			}else if(action.equals("TIMERDELETE")){
				boolean success = intent.getBooleanExtra("type", false);
				if (success) {
					// The shared list drops the timer first so that the re-filter below no longer
					// includes it.
					myapp.DeleteTimerByid(current_id);
					arr_ti = finddatabysenceid(scene_id+1);
					if (mdialog != null) {
						mdialog.dismiss();
						if (adapter != null) {
							adapter.setData(arr_ti);
							adapter.notifyDataSetChanged();
						}
						Toast.makeText(Add_timerActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
					}
				} else {
					if (mdialog != null) {
						mdialog.dismiss();
						Toast.makeText(Add_timerActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		// Unregisters this screen's receiver and closes the dialog before super.onDestroy, which
		// unregisters the base receiver.
		unregisterReceiver(reciver);
		if (mdialog != null && mdialog.isShowing()) {
			mdialog.dismiss();
		}
		super.onDestroy();
	}

	public void closeme(View v) {
		finish();
	}

	//获取定时列表
	public void test(View v) {
		// 消息头
		int head = 10101010;
		// Message layout: 2-byte total length, 4-byte head, 4-byte code, 2-byte uuid length, uuid
		// bytes, 2-byte wgid length, then the wgid bytes.
		byte[] head_bytes = Message2byteUtil.intToBytes2(head);
		// 消息号
		int code = 70001;
		byte[] code_byetes = Message2byteUtil.intToBytes2(code);
		// uuid
		short uuid_length = (short) myapp.uuid.length();
		byte[] uuid_length_bytes = Message2byteUtil.shortTobyte2(uuid_length);
		byte[] uuid_bytes = myapp.uuid.getBytes();
		// wgid
		short wgid_length = 8;
		// The wgid length field is the constant 8, not the byte count of current_wgid.
		byte[] wgid_length_bytes = Message2byteUtil.shortTobyte2(wgid_length);
		byte[] wgid_bytes = myapp.current_wgid.getBytes();
		// 组合消息
		ArrayList<Byte> arr_content = new ArrayList<Byte>();//存储消息内容
		arr_content.add(head_bytes[0]);
		arr_content.add(head_bytes[1]);
		arr_content.add(head_bytes[2]);
		arr_content.add(head_bytes[3]);
		arr_content.add(code_byetes[0]);
		arr_content.add(code_byetes[1]);
		arr_content.add(code_byetes[2]);
		arr_content.add(code_byetes[3]);
		arr_content.add(uuid_length_bytes[0]);
		arr_content.add(uuid_length_bytes[1]);
		for (int i = 0; i < uuid_bytes.length; i++) {
			arr_content.add(uuid_bytes[i]);
		}
		arr_content.add(wgid_length_bytes[0]);
		arr_content.add(wgid_length_bytes[1]);
		for (int i = 0; i < wgid_bytes.length; i++) {
			arr_content.add(wgid_bytes[i]);
		}

		// The total counts its own two bytes. With a 32-byte uuid and an 8-byte wgid the content
		// is 4+4+2+32+2+8=52, so the total is 54. The short cast wraps above 32767.
		short alllength = (short) (arr_content.size() + 2);//最前面的表示消息长度两个字节
		byte[] alllength_bytes = Message2byteUtil.shortTobyte2(alllength);

		byte[] msg = new byte[alllength];
		msg[0] = alllength_bytes[0];
		msg[1] = alllength_bytes[1];
		for (int i = 0; i < arr_content.size(); i++) {
			msg[i + 2] = arr_content.get(i);
		}
		Log.i("消息", "消息获取配置信息" + CommonUtil.bytesToHexString(msg));
		myapp.msg_case = myapp.MSG_GETTIMERLIST;//进入指定模式接收消息
		myapp.sendSocket(msg);
	}
	public void addtimer(View v) {
		// At most six timers are allowed per scene.
		if (arr_ti.size() >= 6) {
			Toast.makeText(this, "定时设置已满请先删除后再添加", Toast.LENGTH_LONG).show();
		} else {
			Intent intent = new Intent(this, TimerSetActivity.class);
			intent.putExtra("type", true);
			// getid relies on ascending order to find gaps.
			Collections.sort(arr_ti);//排序（从小到大）
			Log.i("定时id", getid(arr_ti)+"");
			intent.putExtra("id", getid(arr_ti));
			startActivity(intent);
		}
	}

	/**
	 * Picks the lowest free id in the scene's band, working from a list sorted ascending.
	 */
	private int getid(ArrayList<TimerItem> arr_ti) {
		if (arr_ti.size() == 0) {
			//本场景的第一个定时id
			return (scene_id+1)*10+1;
		} else {
			// If the first id ends in 1, the loop looks for the first gap: 31, 32, 34 gives 33,
			// and 31, 32, 33 with no gap gives 34.
			if (arr_ti.get(0).getId() - ((arr_ti.get(0).getId()/10)*10) <=1) {//组首位已被占用
				for (int i = 0; i < arr_ti.size() - 1; i++) {
					if (arr_ti.get(i + 1).getId() - arr_ti.get(i).getId() > 1) {//组内间隔
						return arr_ti.get(i).getId() +1;
					}
				}
				return arr_ti.get(arr_ti.size() - 1).getId() +1; //连续id顺增1
			} else {//返回组首位id加1
				// The first id ends above 1, so slot 1 is free: a first id of 34 gives 31.
				return ((arr_ti.get(0).getId()/10)*10)+ 1;
			}
		}
	}

	//id：定时任务id；type：定时类型；week：星期；loop：是否循环；times：时间
	public byte[] getMsg(short id, byte type, byte weekBits, byte loop,int times) {

		// 消息头
		int head = 10101010;
		// Layout after the 2-byte length: head and code of 4 bytes each, 2-byte timer id, 2-byte
		// wgid length, wgid, then type, week and loop. After those come the 4-byte time, the
		// 2-byte data length and the 16 data bytes.
		byte[] head_bytes = Message2byteUtil.intToBytes2(head);
		// 消息号
		int code = 70000;
		byte[] code_byetes = Message2byteUtil.intToBytes2(code);
		// scene_id
		byte[] scene_id_bytes = Message2byteUtil.shortTobyte2(id);
		// wgid
		short wgid_length = 8;
		byte[] wgid_length_bytes = Message2byteUtil.shortTobyte2(wgid_length);
		byte[] wgid_bytes = myapp.current_wgid.getBytes();
		// secene_type
		byte secene_type = type;
		//secene_week
		byte week=weekBits;
		//if_loop
		byte ifloop=loop;
		//if_time
		byte[] time_bytes=Message2byteUtil.intToBytes2(times);
		// data
		byte[] data = new byte[16];
		data[0] = (byte) 0xAA;
		data[1] = (byte) 0x55;
		data[6] = (byte) 0x9;
		data[7] = (byte) 0xa5;
		// The tv1 to tv5 fields of the application are narrowed to their low byte.
		data[8] = (byte) myapp.tv1;
		data[9] = (byte) myapp.tv2;
		data[10] = (byte) myapp.tv3;
		data[11] = (byte) myapp.tv4;
		data[12] = (byte) myapp.tv5;
		data[13] = (byte) 1;
		// The scene to run, as ModeSendTcp.sendtcpbysence sends it. Data bytes 2 to 5 and 15 stay zero.
		data[14] = (byte)scene_id;
		short data_length = (short) (data.length);
		byte[] data_length_byte = Message2byteUtil.shortTobyte2(data_length);

		// 组合消息
		ArrayList<Byte> arr_content = new ArrayList<Byte>();
		arr_content.add(head_bytes[0]);
		arr_content.add(head_bytes[1]);
		arr_content.add(head_bytes[2]);
		arr_content.add(head_bytes[3]);
		arr_content.add(code_byetes[0]);
		arr_content.add(code_byetes[1]);
		arr_content.add(code_byetes[2]);
		arr_content.add(code_byetes[3]);
		arr_content.add(scene_id_bytes[0]);
		arr_content.add(scene_id_bytes[1]);
		arr_content.add(wgid_length_bytes[0]);
		arr_content.add(wgid_length_bytes[1]);
		for (int i = 0; i < wgid_bytes.length; i++) {
			arr_content.add(wgid_bytes[i]);
		}
		arr_content.add(secene_type);
		arr_content.add(week);
		arr_content.add(ifloop);
		arr_content.add(time_bytes[0]);
		arr_content.add(time_bytes[1]);
		arr_content.add(time_bytes[2]);
		arr_content.add(time_bytes[3]);
		arr_content.add(data_length_byte[0]);
		arr_content.add(data_length_byte[1]);

		for (int i = 0; i < data.length; i++) {
			arr_content.add(data[i]);
		}

		// With an 8-byte wgid the content is 4+4+2+2+8+3+4+2+16=45 bytes, so the total is 47.
		short alllength = (short) (arr_content.size() + 2);
		byte[] alllength_bytes = Message2byteUtil.shortTobyte2(alllength);

		byte[] msg = new byte[alllength];
		msg[0] = alllength_bytes[0];
		msg[1] = alllength_bytes[1];
		for (int i = 0; i < arr_content.size(); i++) {
			msg[i + 2] = arr_content.get(i);
		}
		return msg;
	}
	/**
	 * One dialog is kept and reused. A dialog already showing is dismissed and given the new
	 * timeout before it is shown again.
	 */
	public void showdialog(int timeout, String title, String msg) {
		if (mdialog == null) {
			mdialog = MyProgressDialog.createProgressDialog(this, timeout, new MyProgressDialog.OnTimeOutListener() {
				@Override
				public void onTimeOut(ProgressDialog p1) {
					Toast.makeText(Add_timerActivity.this, "操作超时", Toast.LENGTH_SHORT).show();
					// A timeout resets msg_case to -1, so the app leaves the mode of waiting for
					// this reply.
					myapp.msg_case = -1;
				}
			});
		} else {
			if (mdialog.isShowing()) {
				mdialog.dismiss();
			}
			mdialog.setTimeOut(timeout, new MyProgressDialog.OnTimeOutListener() {

				@Override
				public void onTimeOut(ProgressDialog p1) {
					Toast.makeText(Add_timerActivity.this, "操作超时", Toast.LENGTH_SHORT).show();
					myapp.msg_case = -1;
				}
			});
		}
		mdialog.setTitle(title);
		mdialog.setMessage(msg);
		mdialog.setCancelable(true);
		// Back can cancel the dialog, but a touch outside it cannot.
		mdialog.setCanceledOnTouchOutside(false);
		mdialog.show();
	}
}
