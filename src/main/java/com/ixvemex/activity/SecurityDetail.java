/*
 * Shows one security device from the shared arrse list, chosen by the position extra, together
 * with the event it triggers, and lets the user send a learn command for it. Broadcasts arrive at
 * the receiver and are turned into Handler messages handled on the main thread. They cover learn
 * success or failure, a data-changed notice that starts a list reload, and the reload's
 * completion, which closes the screen. onResume refills the views from the item each time the
 * screen returns, so changes from the edit screen it opens show up.
 */
package com.ixvemex.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvemex.MyApplication;
import com.ixvemex.R;
import com.ixvemex.adapter.ListeventAdapter;
import com.ixvemex.model.EventItem;
import com.ixvemex.model.SecurityItem;
import com.ixvemex.util.DataSPUtil;
import com.ixvemex.util.MyProgressDialog;

import java.util.Arrays;
import java.util.HashMap;

public class SecurityDetail extends BaseActivity {
	myReciever reciever;
	MyApplication myapp;
	ListView list;
	TextView tv_devicename, tv_ifalarm, tv_ifrecieve, tv_ifset, tv_setevent,
			tv_editsecurity;
	ImageView iv_icon;
	SecurityItem se;
	MyProgressDialog mdialog;
	Handler handler;
	ListeventAdapter adapter;
	/**
	 * Reset to 0 by handler cases 1, 2 and 3; the timeout listener compares it against 3.
	 */
	int count_timeout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_security_detail);
		myapp = (MyApplication) getApplicationContext();
		list = (ListView) findViewById(R.id.lv_event);
		tv_ifalarm = (TextView) findViewById(R.id.tv_ifalarm);
		tv_ifrecieve = (TextView) findViewById(R.id.tv_recieve);
		tv_devicename = (TextView) findViewById(R.id.tv_title);
		iv_icon = (ImageView) findViewById(R.id.iv_icon);
		tv_ifset = (TextView) findViewById(R.id.if_set);
		tv_setevent = (TextView) findViewById(R.id.tv_setevent);
		tv_editsecurity = (TextView) findViewById(R.id.tv_editsecurity);
		tv_editsecurity.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(SecurityDetail.this,
						EditSecurityActivity.class);
				// Passes on the position this screen was opened with, defaulting to 0, so both
				// screens address the same arrse entry.
				intent.putExtra("position",
						getIntent().getIntExtra("position", 0));
				startActivity(intent);
			}
		});
		reciever = new myReciever();
		IntentFilter filter = new IntentFilter();
		filter.addAction("ixvemex.activity.device_learn_Broadcast");
		filter.addAction("ixvemex.Myapplication.GETLIST_SUCCESS");
		filter.addAction("ixvemex.activity.SeDetail_Broadcast");
		registerLocalReceiver(reciever, filter);
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Learn succeeded. The returned id is stored on the item and the whole list is
				// saved. The second table version is raised by one, and all five versions are
				// handed to setTableVersion.
				case 1:
					DataSPUtil util = new DataSPUtil(SecurityDetail.this);
					count_timeout = 0;
					String str_id = (String) msg.obj;
					se.setStr_id(str_id);
					util.setarrsefronsp(myapp.arrse);
					myapp.tv2 = myapp.tv2 + 1;
					myapp.setTableVersion(myapp.tv1, myapp.tv2, myapp.tv3,
							myapp.tv4, myapp.tv5);
					tv_ifset.setText("已学习");
					Toast.makeText(SecurityDetail.this, "学习成功",
							Toast.LENGTH_LONG).show();
					if (mdialog != null && mdialog.isShowing()) {

						mdialog.cancel();
					}
					break;
				case 2:
					count_timeout = 0;
					if (mdialog != null) {
						mdialog.cancel();
					}
					Toast.makeText(SecurityDetail.this, "学习失败",
							Toast.LENGTH_SHORT).show();
					break;
				// The reload requested by case 5 has finished. The connection-timeout flag is
				// cleared and the screen closes, so the user starts again from the refreshed data.
				case 3:
					count_timeout = 0;
					if (mdialog != null && mdialog.isShowing()) {
						mdialog.dismiss();
					}
					myapp.isConnectTimeOut = false;
					Toast.makeText(SecurityDetail.this, "数据更新完毕，请重新操作",
							Toast.LENGTH_LONG).show();
					Intent intent = new Intent(SecurityDetail.this,
							RoomConfigActivity.class);
					finish();
					break;
				// Data-changed notice: the dialog is cancelled and retitled, then a fresh list is
				// requested. Its GETLIST_SUCCESS broadcast comes back as case 3.
				case 5:
					if (mdialog != null) {
						mdialog.cancel();
						mdialog.setTitle("数据有更新");
						mdialog.setMessage("数据更新中...");
					}
					getList();
					break;
				}
			}
		};
	}

	public void closeme(View v) {
		finish();
	}

	/**
	 * Builds an 11-byte short frame: the 0xAA 0x55 marker, bytes 2 to 5 left at zero, then 0x04
	 * 0xC1 0x06, the low byte of tv2 and the low byte of the device id. For long-range control the
	 * same frame is wrapped by getSendMSG_forserver. se must already have been set by onResume.
	 */
	public void learn(View v) {
		byte[] msg = null;
		if (!myapp.isLong_range_control) {
			msg = new byte[11];
			msg[0] = (byte) 0xAA;
			msg[1] = (byte) 0x55;
			msg[6] = (byte) 0x04;
			msg[7] = (byte) 0xC1;
			msg[8] = (byte) 0x06;
			msg[9] = (byte) myapp.tv2;
			msg[10] = (byte) se.getId();

		} else {
			byte[] tempmsg = new byte[11];
			tempmsg[0] = (byte) 0xAA;// AA55为短长包标志位 这里是短包
			tempmsg[1] = (byte) 0x55;
			// 下面是服务器的消息编码格式协议
			tempmsg[6] = (byte) 0x04;
			tempmsg[7] = (byte) 0xC1;
			tempmsg[8] = (byte) 0x06;
			tempmsg[9] = (byte) myapp.tv2;
			tempmsg[10] = (byte) se.getId();
			msg = myapp.getSendMSG_forserver(tempmsg);
		}
		myapp.msg_case = myapp.MSG_DEVICE_LEARN;// 把当前发的消息设置为 设备学习
		showdialog(10000, "设备学习", "数据发送中请稍后......", handler);
		// If getSendMSG_forserver returns null, nothing is sent and the already-shown dialog is
		// left to time out.
		if (msg != null) {
			myapp.sendSocket(msg);
		}
	}

	// SecurityDetail界面的 对话框
	private void showdialog(int timeout, String title, String msg,
			final Handler callback) {
		// A single dialog is reused: an open one is dismissed and its timeout listener replaced.
		// On timeout, msg_case is cleared to -1, and once count_timeout is above 3 the handler is
		// sent what 4.
		if (mdialog == null) {
			mdialog = MyProgressDialog.createProgressDialog(this, timeout,
					new MyProgressDialog.OnTimeOutListener() {

						@Override
						public void onTimeOut(ProgressDialog dialog) {
							Toast.makeText(SecurityDetail.this, "学习超时",
									Toast.LENGTH_SHORT).show();
							myapp.msg_case = -1;
							if (count_timeout > 3) {

								callback.sendEmptyMessage(4);
							}
						}
					});
		} else {

			if (mdialog.isShowing()) {

				mdialog.dismiss();
			}
			mdialog.setTimeOut(timeout, new MyProgressDialog.OnTimeOutListener() {

				@Override
				public void onTimeOut(ProgressDialog dialog) {
					Toast.makeText(SecurityDetail.this, "学习超时",
							Toast.LENGTH_SHORT).show();
					myapp.msg_case = -1;
					if (count_timeout > 3) {
						callback.sendEmptyMessage(4);
					}
				}
			});
		}
		mdialog.setTitle(title);
		mdialog.setMessage(msg);
		mdialog.setCancelable(true);
		mdialog.setCanceledOnTouchOutside(false);
		mdialog.show();
	}

	// 获取最新数据
	private void getList() {
		// Passes true to the application's list fetch; completion is reported by the
		// GETLIST_SUCCESS broadcast, which the receiver turns into case 3.
		myapp.getList(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// When the position is out of range, se is not replaced. It keeps the item from the last
		// resume or stays null, and when null only the event text and list are reset.
		int position = getIntent().getIntExtra("position", 0);
		if (position < myapp.arrse.size())
			se = myapp.arrse.get(getIntent().getIntExtra("position", 0));
		if (se != null && myapp.find_eventitembyid(se.getEvent_num()) != null) {
			EventItem event = myapp.find_eventitembyid(se.getEvent_num());
			tv_setevent.setText("<事件:" + event.getName() + ">");
			HashMap<Integer, String> map = event.getdatamap();
			Object[] key = map.keySet().toArray();
			// Event entries are shown in ascending key order.
			Arrays.sort(key);
			if (adapter == null) {
				adapter = new ListeventAdapter(SecurityDetail.this, key, map);
				list.setAdapter(adapter);
			} else {
				adapter.setdata(key, map);
				adapter.notifyDataSetChanged();
			}
		} else {
			tv_setevent.setText("不触发事件");
			if (adapter != null) {
				adapter.clear();
				adapter.notifyDataSetChanged();
			}
		}
		if (se != null) {
			tv_devicename.setText(se.getDevice_name());
			// Device types 0xE7 to 0xEE each pick an icon; any other type keeps whatever icon is
			// already shown.
			switch (se.getDevice_type()) {
			case 0xE7:
				iv_icon.setImageResource(R.drawable.icon_hongwai);
				break;
			case 0xE8:
				iv_icon.setImageResource(R.drawable.icon_rentiganying);
				break;
			case 0xE9:
				iv_icon.setImageResource(R.drawable.icon_wuxianmenci);
				break;
			case 0xEA:
				iv_icon.setImageResource(R.drawable.icon_jinjianniu);
				break;
			case 0xEB:
				iv_icon.setImageResource(R.drawable.icon_yangantanceqi);
				break;
			case 0xEC:
				iv_icon.setImageResource(R.drawable.icon_meiqitanceqi);
				break;
			case 0xED:
				iv_icon.setImageResource(R.drawable.icon_shuijin);
				break;
			case 0xEE:
				iv_icon.setImageResource(R.drawable.icon_fengyutanceqi);
				break;
			}
			// Only the exact id "000000" counts as not learned; a null id shows as learned.
			if (se.getStr_id() != null && se.getStr_id().equals("000000")) {
				tv_ifset.setText("未学习");
			} else {
				tv_ifset.setText("已学习");
			}
			if (se.getIf_log()) {
				tv_ifrecieve.setText("接收消息");
			} else {
				tv_ifrecieve.setText("不接收消息");
			}
			// Only an if_set value of 1 shows alarm triggering; any other value shows none.
			if (se.getIf_set() == 1) {
				tv_ifalarm.setText("触发报警");
			} else {
				tv_ifalarm.setText("不触发报警");
			}
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(reciever);
		if (mdialog != null && mdialog.isShowing()) {
			mdialog.dismiss();
		}
		super.onDestroy();
	}

	class myReciever extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("ixvemex.activity.device_learn_Broadcast")) {
				String result = intent.getStringExtra("if_succed");
				// Only "01" and "02" are acted on; a missing or other result is ignored. On "01"
				// the str_id extra is carried to case 1 as the message object.
				if (result != null && result.equals("01")) {
					// 学习成功
					Message msg = handler.obtainMessage();
					msg.what = 1;
					msg.obj = intent.getStringExtra("str_id");
					msg.sendToTarget();
				} else if (result != null && result.equals("02")) {
					// 失败
					Message msg = handler.obtainMessage();
					msg.what = 2;
					msg.sendToTarget();
				}
			} else if (action.equals("ixvemex.Myapplication.GETLIST_SUCCESS")) {
				// 数据获取成功
				Message msg = handler.obtainMessage();
				msg.what = 3;
				msg.sendToTarget();
			} else if (action.equals("ixvemex.activity.SeDetail_Broadcast")) {
				Message msg = handler.obtainMessage();
				msg.what = 5;
				msg.sendToTarget();
			}
		}

	}

	public void showAlarm(View v) {
		Intent intent = new Intent(this, ALarmLogActivity.class);
		startActivity(intent);
	}
}
