/*
 * Screen for controlling one lamp: on/off buttons, a brightness seek bar and a delayed on/off seek
 * bar, each turned into a byte frame and handed to MyApplication for sending. The frame is built
 * here in local mode, or wrapped by getSendMSG_forserver when isLong_range_control is set. The
 * seek bars and the minute countdown Timer post Messages to one Handler, which does all UI and
 * data changes on the main thread. A local broadcast receiver either bumps the stored table
 * version or starts a list refresh; the refresh shows a dialog with a 5 s timeout and finishes the
 * activity once the list arrives.
 */
package com.ixvemex.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvemex.MyApplication;
import com.ixvemex.R;
import com.ixvemex.model.LampItem;
import com.ixvemex.util.DataSPUtil;
import com.ixvemex.util.ModeSendTcp;
import com.ixvemex.util.String_to_TimeUtil;
import com.ixvemex.view.ColorPickerView;
import com.ixvemex.view.SeekBarDelay;
import com.ixvemex.view.SeekBarForLight;

import java.util.Timer;
import java.util.TimerTask;

public class Lamp1Activity extends BaseActivity implements View.OnClickListener {
	myReciever myreciever;
	MyApplication myapp;
	TextView tv_type;
	TextView btn_type;
	TextView tv_color;
	Button btn_open;
	Button btn_close;
	ColorPickerView colordisk;
	DataSPUtil dsu;
	LampItem li;
	DataSPUtil dsp;
	ProgressDialog dialog;
	boolean isshowColorBar = false;
	SeekBarDelay delay;
	SeekBarForLight light;
	Handler handler;
	int mWidth;// 屏幕宽度的长度
	/**
	 * Pixels the delay bar moves per countdown minute: the span from mWidth/10 to mWidth/2 divided
	 * by 125; for mWidth 1000 that is 400/125 = 3.2.
	 */
	float length_close_onepiece;
	String_to_TimeUtil util;
	ModeSendTcp mst;
	/**
	 * Minutes the current countdown started with; minus delaytime_for_timer (minutes left) it
	 * gives the elapsed minutes used to place the bar.
	 */
	int delaytimeTotal;
	int delaytime_for_timer;
	String delaytype;// 延时的类型是延时开还是延时关
	/**
	 * At most one countdown runs; starting a new one or cancelling with type 3 cancels and nulls
	 * this timer.
	 */
	Timer timer;
	TimerTask timertask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lamp1);
		myreciever = new myReciever();
		IntentFilter filter = new IntentFilter();
		filter.addAction("ixvemex.activity.Activity_Handle_Broadcast");
		filter.addAction("ixvemex.Myapplication.GETLIST_SUCCESS");
		registerLocalReceiver(myreciever, filter);
		myapp = (MyApplication) this.getApplication();
		dsu = new DataSPUtil(Lamp1Activity.this);
		li = myapp.controllamp;
		dsp = new DataSPUtil(Lamp1Activity.this);
		mWidth = myapp.getDisplayWidth();
		length_close_onepiece = (mWidth / 2.0f - mWidth / 10.0f) / 125.0f;
		// 延时给 动态数据的handler
		handler = new Handler() {
			// Checks what first (2 refresh, 3 list received, 4 refresh timeout); timer and seek
			// bar messages leave what at 0, so they are told apart by the arg1 sentinels, then by
			// arg2 (2000 delay bar, 1000 brightness).
			public void handleMessage(Message msg) {
				if (msg.what == 2) {
					getList();
					// The 5000 ms timeout later posts what 4, which dismisses the dialog only if
					// isConnectTimeOut is still true by then.
					showdialog(handler, 5000);
				} else if (msg.what == 3) {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					myapp.isConnectTimeOut = false;
					Toast.makeText(Lamp1Activity.this, "数据更新完毕", Toast.LENGTH_LONG).show();
					finish();
				} else if (msg.what == 4) {
					// 获取数据超时
					if (myapp.isConnectTimeOut && dialog != null && dialog.isShowing()) {
						dialog.dismiss();
						Toast.makeText(Lamp1Activity.this, "获取数据超时请重试", Toast.LENGTH_LONG).show();
					}
				} else if (msg.arg1 == -20000) {
					// Delay-close countdown hit zero: stop the timer, reset the bar to the centre
					// and persist the lamp as closed through arrli.
					if (timer != null) timer.cancel();
					timer = null;
					timertask = null;
					Log.i("timer", "计时完毕");
					// 关闭时间后的UI变化
					delay.setRsetView(mWidth / 2f, "取消",Color.BLUE);
					// 数据 更新
					li.setIsopen(false);
					dsp.setarrlifronsp(myapp.arrli);
				} else if (msg.arg1 == -10000) {
					Log.i("timer", "计时中更新ui");
					Log.i("timerr", "设置的延时时间是  =" + delaytime_for_timer);
					// Bar moves right from the touch x by elapsed minutes times
					// length_close_onepiece; e.g. started at 10 with 7 left, 3 × 3.2 = 9.6 px,
					// labelled "0:07" in red.
					delay.setRsetView(((Float) msg.obj + ((delaytimeTotal - delaytime_for_timer) * length_close_onepiece)),time_to_string(delaytime_for_timer,false),Color.RED);
				} else if (msg.arg1 == -40000) {
					if (timer != null) timer.cancel();
					timer = null;
					timertask = null;
					Log.i("timer", "延时开计时完毕");
					// 开启时间后的UI变化
					delay.setRsetView(mWidth / 2f, "取消",Color.BLUE);
					// 数据更新
					li.setIsopen(true);
					dsp.setarrlifronsp(myapp.arrli);
				} else if (msg.arg1 == -30000) {
					Log.i("timer", "计时中更新ui");
					Log.i("timerr", "设置的延时时间是  =" + delaytime_for_timer);
					// Delay-open moves the bar left instead, x − elapsed × length_close_onepiece,
					// labelled in green.
					delay.setRsetView(((Float) msg.obj - ((delaytimeTotal - delaytime_for_timer) * length_close_onepiece)),time_to_string(delaytime_for_timer,true),Color.GREEN);
				} else {
					if (msg.arg2 == 2000) {
						int type = msg.arg1;
						// obj carries the bar label and the touch x; types 0 and 1 parse the label
						// into minutes, send the frame and start the matching countdown.
						Object[] obj = (Object[]) msg.obj;
						String msgString = (String) obj[0];
						float x = (Float) obj[1];
						int time;
						switch (type) {
						case 0:
							time = util.StringTotime(msgString);
							sendtcpdelay(time, 0);
							starttimmer(time, 0,x);
							break;
						case 1:
							time = util.StringTotime(msgString);
							sendtcpdelay(time, 1);
							 starttimmer(time, 1,x);
							break;
						case 3:
							// Cancel sends time 0 and stops any running countdown without changing
							// the lamp state.
							time = 0;
							sendtcpdelay(time, 3);
							// 取消计时
							if (timer != null) {
								timer.cancel();
								timer = null;
								timertask = null;
							}
							break;
						}

					} else if (msg.arg2 == 1000) {
						// 调光
						String light_percent = (String) msg.obj;
						// obj is the percentage text, such as "75%".
						Log.i("inf", "亮度  " + light_percent);
						sendtcpforlight(light_percent);
					}
				}
			};

		};
		// Runs after the handler exists because the seek bars receive it in init; mst and util,
		// which the handler uses, are also created there.
		init();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(myreciever);
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		super.onDestroy();
	}

	protected void sendtcpforlight(String percent) {
		// Takes the digits before '%', e.g. "75%" → 75; text without '%' makes substring(0, -1)
		// throw.
		int percent_sub = Integer.valueOf(percent.substring(0, percent.indexOf("%")));
		byte[] msg;
		if (!myapp.isLong_range_control) {
			// Bytes not set, including 4, 5 and 15–20, stay 0 by Java array defaults.
			msg = new byte[21];
			msg[0] = (byte) 0xaa;
			msg[1] = (byte) 0x55;
			msg[2] = MyApplication.myaddress;
			msg[3] = (byte) li.getId();// 设置的是当前的设备id号码
			msg[6] = 0xe;// 长度从07到19
			msg[7] = (byte) 0xa3;//调光cmd
			// Bytes 8–12 carry the table version tv1–tv5 that the receiver saves.
			msg[8] = (byte) myapp.tv1;
			msg[9] = (byte) myapp.tv2;
			msg[10] = (byte) myapp.tv3;
			msg[11] = (byte) myapp.tv4;
			msg[12] = (byte) myapp.tv5;
			msg[13] = (byte) 0x01;
			msg[14] = (byte) percent_sub;
		} else {
			// Remote mode passes the same 21-byte layout to getSendMSG_forserver and sends what it
			// returns.
			msg = myapp.getSendMSG_forserver(new byte[] { (byte) 0xaa, (byte) 0x55, MyApplication.myaddress,
					(byte) li.getId(), 0x0, 0x0, 0xe, (byte) 0xa3, (byte) myapp.tv1, (byte) myapp.tv2,
					(byte) myapp.tv3, (byte) myapp.tv4, (byte) myapp.tv5, 0x01, (byte) percent_sub,
					0x0, 0x0, 0x0, 0x0, 0x0, 0x0 });
		}
		myapp.sendMsgForLightOrDelay(msg);
	}

	private void init() {
		mst = new ModeSendTcp(myapp);
		util = new String_to_TimeUtil();
		delay = (SeekBarDelay) findViewById(R.id.delay);
		delay.CPinitView(this, handler);
		light = (SeekBarForLight) findViewById(R.id.seekbar_light);
		light.CPinitView(this, handler);
		btn_open = (Button) findViewById(R.id.btn_open);
		btn_close = (Button) findViewById(R.id.btn_close);
		btn_open.setOnClickListener(this);
		btn_close.setOnClickListener(this);
	}

	public void closeme(View v) {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_open:
			li.setIsopen(true);
			// State is set first so the value sent is the new one.
			mst.sendtcpbylamponoroff(li, li.isIsopen());/** 调用提交的方法 */
			break;
		case R.id.btn_close:
			li.setIsopen(false);
			mst.sendtcpbylamponoroff(li, li.isIsopen());/** 调用提交的方法 */
			break;
		}
	}

	protected void sendtcpdelay(int time, int type) {
		Log.i("delay", "延迟时间是 =" + time + "    延迟类型的=" + type);
		byte[] msg;
		if (!myapp.isLong_range_control) {
			// 15-byte frame: time goes into byte 13 and type into byte 14, each cast to byte, so
			// only the low 8 bits are kept.
			msg = new byte[15];
			msg[0] = (byte) 0xaa;
			msg[1] = (byte) 0x55;
			msg[2] = MyApplication.myaddress;
			msg[3] = (byte) li.getId();// 设置的是当前的设备id号码
			msg[6] = 0x8;// 长度
			msg[7] = (byte) 0xa6;// 延时cmd
			msg[8] = (byte) myapp.tv1;
			msg[9] = (byte) myapp.tv2;
			msg[10] = (byte) myapp.tv3;
			msg[11] = (byte) myapp.tv4;
			msg[12] = (byte) myapp.tv5;
			msg[13] = (byte) time;
			msg[14] = (byte) type;
			// 取消延时时类型位留空
			if (type == 3) {
				// For cancel the frame is rebuilt with byte 14 left 0 instead of 3.
				msg = new byte[15];
				msg[0] = (byte) 0xaa;
				msg[1] = (byte) 0x55;
				msg[2] = MyApplication.myaddress;
				msg[3] = (byte) li.getId();// 设置的是当前的设备id号码
				msg[6] = 0x8;// 长度
				msg[7] = (byte) 0xa6;// 延时cmd
				msg[8] = (byte) myapp.tv1;
				msg[9] = (byte) myapp.tv2;
				msg[10] = (byte) myapp.tv3;
				msg[11] = (byte) myapp.tv4;
				msg[12] = (byte) myapp.tv5;
				msg[13] = (byte) time;

			}
		} else {
			msg = myapp.getSendMSG_forserver(new byte[] { (byte) 0xaa, (byte) 0x55, MyApplication.myaddress,
					(byte) li.getId(), 0x0, 0x0, 0x8, (byte) 0xa6, (byte) myapp.tv1, (byte) myapp.tv2,
					(byte) myapp.tv3, (byte) myapp.tv4, (byte) myapp.tv5, (byte) time, (byte) type });
			// 取消延时时类型位留空
			if (type == 3) {
				// Remote cancel likewise puts 0 instead of 3 in the type byte.
				msg = myapp.getSendMSG_forserver(new byte[] { (byte) 0xaa, (byte) 0x55, MyApplication.myaddress,
						(byte) li.getId(), 0x0, 0x0, 0x8, (byte) 0xa6, (byte) myapp.tv1, (byte) myapp.tv2,
						(byte) myapp.tv3, (byte) myapp.tv4, (byte) myapp.tv5, (byte) time, 0x0 });
			}
		}
		// msg_case is set before sendSocket on both paths.
		myapp.msg_case = myapp.MSG_ACTIVITY_DIVICE_HANDLE;
		myapp.sendSocket(msg);
	}

	/**
	 * time转成String
	 */

	protected String time_to_string(int time, boolean isOpen) {
		// Splits at 60: 9 → "0:09", 45 → "0:45", 60 → "1:00", 65 → "1:05", 75 → "1:15", 120 →
		// "2:00"; both isOpen branches produce the same text.
		String time_string = "";

		if (isOpen) {
			if (time < 60) {
				if (time < 10) {
					time_string = "0:" + 0 + time;
				} else if (time >= 10) {
					time_string = "0:" + time;
				}
			} else if (time >= 60) {
				if (time == 60) {// 单独处理60这个时间
					time_string = "1:00";
				} else {
					if (time - 60 < 10) {
						time_string = "1:" + 0 + (time - 60);
					} else if (time - 60 >= 10) {
						// 单独处理出现出现的120
						if (time == 120) {
							time_string = "2:00";
						} else {
							time_string = "1:" + (time - 60);
						}

					}
				}

			}

		} else {
			if (time < 60) {
				if (time < 10) {
					time_string = "0:" + 0 + time;
				} else if (time >= 10) {
					time_string = "0:" + time;
				}
			} else if (time >= 60) {
				if (time == 60) {// 单独处理60这个时间
					time_string = "1:00";
				} else {
					if (time - 60 < 10) {
						time_string = "1:" + 0 + (time - 60);
					} else if (time - 60 >= 10) {
						// 单独处理出现出现的120
						if (time == 120) {
							time_string = "2:00";
						} else {
							time_string = "1:" + (time - 60);
						}

					}
				}

			}

		}

		return time_string;

	}

	protected void starttimmer(int time, int type, float currentx) {
		Log.i("timer", time + "");
		// Both counters start equal, and each tick decrements only delaytime_for_timer.
		delaytime_for_timer = time;
		delaytimeTotal = time;
		if (type == 0) {
			delaytype = "关";
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			if (timertask != null) {
				timertask = null;
			}
			// Daemon Timer whose first tick is after 60000 ms and then every 60000 ms, so the
			// count is in minutes.
			timer = new Timer(true);
			timertask = new TimerTask() {
				public void run() {
					// run executes on the Timer thread, so UI and data changes go through handler
					// to the main thread; currentx is the bar x where the delay was set.
					Message msg = handler.obtainMessage();
					delaytime_for_timer--;
					// A start of 1 finishes on the first tick, sending -20000; every earlier tick
					// sends -10000 for a progress update.
					if (delaytime_for_timer == 0) {
						msg.arg1 = -20000;
						msg.obj = currentx;
						msg.sendToTarget();
					} else {
						// 更新UI
						msg.arg1 = -10000;
						msg.obj = currentx;
						msg.sendToTarget();
					}

				}
			};
			timer.schedule(timertask, 60000, 60000);
			Log.i("timer", "timer延时关闭 ---开始执行");
		} else if (type == 1) {
			// Same scheme as type 0 but with -40000 for done and -30000 for progress; types other
			// than 0 and 1 start nothing.
			delaytype = "开";
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			if (timertask != null) {
				timertask = null;
			}
			timer = new Timer(true);
			timertask = new TimerTask() {

				public void run() {
					Message msg = handler.obtainMessage();
					delaytime_for_timer--;
					if (delaytime_for_timer == 0) {
						msg.arg1 = -40000;
						msg.obj = currentx;
						msg.sendToTarget();
					} else {
						msg.arg1 = -30000;
						msg.obj = currentx;
						msg.sendToTarget();
					}
				}
			};
			timer.schedule(timertask, 60000, 60000);
			Log.i("timer", "timer延时开 ---开始执行");
		}
	}

	private void getList() {
		myapp.getList(true);
	}

	/**
	 * The handler parameter shadows the field; the runnable is posted on the parameter but sends
	 * what 4 to the field handler.
	 */
	private void showdialog(Handler handler, int timeout) {
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
		// Any dialog still showing is replaced, so only the latest refresh's dialog is tracked.
		dialog = new ProgressDialog(this, 0);// 实例化
		dialog.setTitle("正在解析");
		dialog.setMessage("正在获取最新数据....");
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {

			}
		});

		dialog.show();
		handler.postDelayed(new Runnable() {
			public void run() {
				Message msg = Lamp1Activity.this.handler.obtainMessage();
				msg.what = 4;
				Lamp1Activity.this.handler.sendMessage(msg);
			}
		}, timeout);
	}

	/**
	 * Forwards refresh events to the handler as what 2 or what 3 messages; only the "成功" case acts
	 * directly.
	 */
	class myReciever extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("ixvemex.activity.Activity_Handle_Broadcast")) {
				String str = intent.getStringExtra("详细操作");
				if (str != null && str.equals("成功")) {

					// 将data表的版本号来 更新 （每有改变都会执行）
					myapp.tv5 = myapp.tv5 + 1;
					// Saves the version after tv5 was incremented, so later frames carry the new
					// value in byte 12.
					myapp.setTableVersion(myapp.tv1, myapp.tv2, myapp.tv3, myapp.tv4, myapp.tv5);

				} else if (str != null && str.equals("刷表")) {
					Message msg = handler.obtainMessage();
					msg.what = 2;
					msg.sendToTarget();
				}
			} else if (action.equals("ixvemex.Myapplication.GETLIST_SUCCESS")) {
				// List fetched: what 3 dismisses the dialog and finishes the activity.
				Message msg = handler.obtainMessage();
				msg.what = 3;
				msg.sendToTarget();
			}
		}
	}
}
