/*
 * Drives one lamp screen for the lamp stored in the application's controllamp field, using the
 * lamp13 on and off images. Control buttons send mode commands through ModeSendTcp, and the
 * settings button sends a raw frame with the version values tv1 to tv5 over the application's
 * socket. A local broadcast receiver forwards replies to a handler: a success reply increments tv5
 * and saves it, a refresh request fetches the list with a 5000 ms timed dialog, and a list-success
 * broadcast ends the screen. The application's isConnectTimeOut flag decides whether the timeout
 * check reports anything.
 */
package com.ixvemex.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixvemex.MyApplication;
import com.ixvemex.R;
import com.ixvemex.model.LampItem;
import com.ixvemex.util.ModeSendTcp;

public class Lamp12Activity extends BaseActivity implements View.OnClickListener {

	Button tv_setting;
	LampItem li;
	MyApplication myapp;
	ModeSendTcp mst;
	myReciever myreciever;
	ProgressDialog dialog;
	Handler handler;
	ImageView iv_lamp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lamp12);

		// Both actions are handled by onReceive, which posts to handler; handler is set a few
		// lines below in this method.
		myreciever = new myReciever();
		IntentFilter filter = new IntentFilter();
		filter.addAction("ixvemex.activity.Activity_Handle_Broadcast");
		filter.addAction("ixvemex.Myapplication.GETLIST_SUCCESS");
		registerLocalReceiver(myreciever, filter);
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// What 2 fetches the list and shows the progress dialog, scheduling what 4 for
				// 5000 ms later.
				if (msg.what == 2) {
					getList();
					showdialog(handler, 5000);
				} else if (msg.what == 3) {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					myapp.isConnectTimeOut = false;
					Toast.makeText(Lamp12Activity.this, "数据更新完毕", Toast.LENGTH_LONG).show();
					finish();
				} else if (msg.what == 4) {
					if (myapp.isConnectTimeOut) {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
							Toast.makeText(Lamp12Activity.this, "获取数据超时请重试", Toast.LENGTH_LONG).show();
						}
					}
				}
			}
		};

		myapp = (MyApplication) getApplication();
		mst = new ModeSendTcp(myapp);

		// li is the lamp targeted by all commands and frames on this screen.
		li = myapp.controllamp;

		iv_lamp = (ImageView) findViewById(R.id.iv_lamp);
		FrameLayout.LayoutParams lParams = (FrameLayout.LayoutParams) iv_lamp.getLayoutParams();
		// The width is half the display, e.g. 360 px on a 720 px wide screen.
		lParams.width = myapp.getDisplayWidth() / 2;
		iv_lamp.setLayoutParams(lParams);

		if (li.isIsopen()) {
			iv_lamp.setImageResource(R.drawable.on_lamp13_d);
		} else {
			iv_lamp.setImageResource(R.drawable.off_lamp13_d);
		}
		tv_setting = (Button) findViewById(R.id.tv_setting);
		tv_setting.setOnClickListener(this);
	}

	/**
	 * Only modes 1 and 0 change the image; mode 2 is sent without touching it.
	 */
	public void btcontroler(View v) {

		switch (v.getId()) {
		case R.id.bt_lamp_7_1:
			mst.sendtcpbyRomaonoroff(li, 1);
			iv_lamp.setImageResource(R.drawable.on_lamp13_d);
			break;
		case R.id.bt_lamp_7_2:
			mst.sendtcpbyRomaonoroff(li, 2);
			break;
		case R.id.bt_lamp_7_3:
			mst.sendtcpbyRomaonoroff(li, 0);
			iv_lamp.setImageResource(R.drawable.off_lamp13_d);
			break;
		default:
			break;
		}
	}

	public void closeme(View v) {
		finish();
	}

	@Override
	public void onClick(View v) {
		// Frame layout: header bytes, sender address, lamp id, fixed fields, tv1 to tv5 at indexes
		// 8 to 12, then 13, for 14 bytes in all. Each int is cut to its low 8 bits, so 300 is sent
		// as 44.
		byte[] msg;
		// Long-range mode wraps the same frame with getSendMSG_forserver.
		if (myapp.isLong_range_control) {
			msg = myapp.getSendMSG_forserver(new byte[] { (byte) 0xaa, (byte) 0x55, MyApplication.myaddress,
					(byte) li.getId(), 1, 0, 7, (byte) 0xaa, (byte) myapp.tv1,
					(byte) myapp.tv2, (byte) myapp.tv3, (byte) myapp.tv4, (byte) myapp.tv5,
					(byte) 13 });
		} else {
			msg = new byte[] { (byte) 0xaa, (byte) 0x55, MyApplication.myaddress, (byte) li.getId(), 1, 0, 7,
					(byte) 0xaa, (byte) myapp.tv1, (byte) myapp.tv2, (byte) myapp.tv3,
					(byte) myapp.tv4, (byte) myapp.tv5, (byte) 13 };
		}

		// msg_case must be assigned before sendSocket so it is already MSG_ACTIVITY_DIVICE_HANDLE
		// when this frame is sent.
		myapp.msg_case = myapp.MSG_ACTIVITY_DIVICE_HANDLE;
		myapp.sendSocket(msg);
	}

	private void getList() {
		myapp.getList(true);
	}

	/**
	 * An earlier dialog that is still up is closed first; every call schedules another what-4
	 * check regardless.
	 */
	private void showdialog(Handler handler, int timeout) {
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
		dialog = new ProgressDialog(Lamp12Activity.this, 0);

		dialog.setTitle("正在解析");

		dialog.setMessage("正在获取最新数据....");

		// The dialog can be cancelled with back but not by tapping outside it.
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {

			}
		});
		dialog.show();
		// The check runs timeout ms later (5000 from the handler).
		handler.postDelayed(new Runnable() {
			public void run() {
				Message msg = handler.obtainMessage();
				msg.what = 4;
				handler.sendMessage(msg);
			}
		}, timeout);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		// Drops the receiver and closes a showing dialog before the base class tears down.
		unregisterReceiver(myreciever);
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		super.onDestroy();
	}

	class myReciever extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("ixvemex.activity.Activity_Handle_Broadcast")) {
				String str = intent.getStringExtra("详细操作");
				// On "成功", tv5 goes up by one and all five values are saved; tv5 at 9 becomes 10
				// and appears at index 12 of the next onClick frame.
				if (str != null && str.equals("成功")) {
					myapp.tv5 = myapp.tv5 + 1;
					myapp.setTableVersion(myapp.tv1, myapp.tv2, myapp.tv3, myapp.tv4,
							myapp.tv5);
				} else if (str != null && str.equals("刷表")) {
					Message msg = handler.obtainMessage();
					msg.what = 2;
					msg.sendToTarget();
				}
			} else if (action.equals("ixvemex.Myapplication.GETLIST_SUCCESS")) {
				Message msg = handler.obtainMessage();
				msg.what = 3;
				msg.sendToTarget();
			}

		}

	}

}
