/*
 * Shows and controls one lamp, the one held in the application's controllamp field, and resyncs
 * its data when asked. Buttons send on, off or mode-2 commands through ModeSendTcp, while the
 * settings button builds a raw frame that carries the version values tv1 to tv5 and sends it over
 * the application's socket. A local broadcast receiver turns replies into handler messages: a
 * success reply bumps tv5, a refresh request fetches the list under a progress dialog, and list
 * success closes the screen. Timeout state lives in the application's isConnectTimeOut flag.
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

public class Lamp11Activity extends BaseActivity implements View.OnClickListener {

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
		setContentView(R.layout.activity_lamp11);

		// The receiver's onReceive uses handler, which is assigned further down in this same
		// method.
		myreciever = new myReciever();
		IntentFilter filter = new IntentFilter();
		filter.addAction("ixvemex.activity.Activity_Handle_Broadcast");
		filter.addAction("ixvemex.Myapplication.GETLIST_SUCCESS");
		registerLocalReceiver(myreciever, filter);
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// What 2 starts a list fetch and opens a dialog whose check comes back as what 4
				// after 5000 ms.
				if (msg.what == 2) {
					getList();
					showdialog(handler, 5000);
				} else if (msg.what == 3) {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					myapp.isConnectTimeOut = false;
					Toast.makeText(Lamp11Activity.this, "数据更新完毕", Toast.LENGTH_LONG).show();
					finish();
				} else if (msg.what == 4) {
					if (myapp.isConnectTimeOut) {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
							Toast.makeText(Lamp11Activity.this, "获取数据超时请重试", Toast.LENGTH_LONG).show();
						}
					}
				}
			}
		};

		myapp = (MyApplication) getApplication();
		mst = new ModeSendTcp(myapp);

		// Every command and frame sent from this screen targets this lamp.
		li = myapp.controllamp;

		iv_lamp = (ImageView) findViewById(R.id.iv_lamp);
		FrameLayout.LayoutParams lParams = (FrameLayout.LayoutParams) iv_lamp.getLayoutParams();
		// The image is given half the display width, e.g. 540 px on a 1080 px wide screen.
		lParams.width = myapp.getDisplayWidth() / 2;
		iv_lamp.setLayoutParams(lParams);

		if (li.isIsopen()) {
			iv_lamp.setImageResource(R.drawable.on_lamp12_d);
		} else {
			iv_lamp.setImageResource(R.drawable.off_lamp12_d);
		}
		tv_setting = (Button) findViewById(R.id.tv_setting);
		tv_setting.setOnClickListener(this);
	}

	/**
	 * Modes 1 and 0 also swap the image to on and off; mode 2 sends its command but leaves the
	 * image unchanged.
	 */
	public void btcontroler(View v) {

		switch (v.getId()) {
		case R.id.bt_lamp_7_1:
			mst.sendtcpbyRomaonoroff(li, 1);
			iv_lamp.setImageResource(R.drawable.on_lamp12_d);
			break;
		case R.id.bt_lamp_7_2:
			mst.sendtcpbyRomaonoroff(li, 2);
			break;
		case R.id.bt_lamp_7_3:
			mst.sendtcpbyRomaonoroff(li, 0);
			iv_lamp.setImageResource(R.drawable.off_lamp12_d);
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
		// The frame is 14 bytes: a fixed header, the sender address, the lamp id, fixed fields,
		// then tv1 to tv5 at indexes 8 to 12 and a closing 13. The byte cast keeps only the low 8
		// bits, so a tv value of 200 goes out as 0xC8.
		byte[] msg;
		// In long-range mode the same frame is passed through getSendMSG_forserver before it is
		// sent.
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

		// msg_case is stored before sendSocket is called, so it already holds
		// MSG_ACTIVITY_DIVICE_HANDLE when the frame goes out.
		myapp.msg_case = myapp.MSG_ACTIVITY_DIVICE_HANDLE;
		myapp.sendSocket(msg);
	}

	private void getList() {
		myapp.getList(true);
	}

	/**
	 * A dialog that is still showing is dismissed before the field is replaced, so a repeated
	 * refresh does not stack dialogs. Each call also posts its own what-4 check.
	 */
	private void showdialog(Handler handler, int timeout) {
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
		dialog = new ProgressDialog(Lamp11Activity.this, 0);

		dialog.setTitle("正在解析");

		dialog.setMessage("正在获取最新数据....");

		// Back can cancel the dialog, but a touch outside it cannot.
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {

			}
		});
		dialog.show();
		// The timeout posts message 4 after timeout ms, here 5000.
		handler.postDelayed(new Runnable() {
			public void run() {
				Message msg = handler.obtainMessage();
				msg.what = 4;
				handler.sendMessage(msg);
			}
		}, timeout);
	}

	class myReciever extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("ixvemex.activity.Activity_Handle_Broadcast")) {
				String str = intent.getStringExtra("详细操作");
				// A "成功" extra bumps tv5 and stores all five values. For example, tv5 at 5 becomes
				// 6, and the next onClick frame carries 6 at index 12.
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

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		// The receiver is released and any open dialog is closed before the activity is torn down.
		unregisterReceiver(myreciever);
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		super.onDestroy();
	}

}
