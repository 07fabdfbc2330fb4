/*
 * Runs the control screen for the single lamp held in the application's controllamp. The on and
 * off buttons send switch commands. The SeekBarDelay view posts delay choices to the handler,
 * which sends a 15-byte delay frame over the app socket and starts a countdown that ticks once a
 * minute. Each tick posts a coded message back to the same handler, which moves the slider marker;
 * on the last tick it flips the lamp state and saves the lamp list through DataSPUtil. Broadcasts
 * about command results either bump the table version or refresh the list under a progress dialog
 * with a timeout check, and onStop and onStart pause and resume an unfinished countdown.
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
import android.widget.Toast;

import com.ixvemex.MyApplication;
import com.ixvemex.R;
import com.ixvemex.model.LampItem;
import com.ixvemex.util.DataSPUtil;
import com.ixvemex.util.ModeSendTcp;
import com.ixvemex.util.String_to_TimeUtil;
import com.ixvemex.view.SeekBarDelay;

import java.util.Timer;
import java.util.TimerTask;

public class Lamp0Activity extends BaseActivity implements View.OnClickListener {

	LampItem li;
	MyApplication myapp;
	Button btn_on, btn_off;
	ModeSendTcp mst;
	SeekBarDelay delay;
	Timer timer;
	TimerTask timertask;
	/**
	 * Minutes still left in the running countdown; the Timer thread decrements it and the handler
	 * reads it for the label and marker offset.
	 */
	int delaytime_for_timer;
	/**
	 * Minutes the countdown started with; together with the remaining count it gives how far the
	 * marker has moved.
	 */
	int delaytimeTotal;
	myReciever myreciever;
	String_to_TimeUtil util;

	DataSPUtil dsp;
	ProgressDialog dialog;
	Handler handler;
	float length_close_onepiece;// 关的状态下的每分钟长度
	int mWidth;
	/**
	 * Holds "关" or "开" for the running countdown so onStart can restart it in the same direction.
	 */
	String delaytype;
	float delayx;// 计时开始时的x位置
	boolean delaystopped;// onStop停下了还没走完的计时

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lamp0);
		myreciever = new myReciever();
		IntentFilter filter = new IntentFilter();
		filter.addAction("ixvemex.activity.Activity_Handle_Broadcast");
		filter.addAction("ixvemex.Myapplication.GETLIST_SUCCESS");
		registerLocalReceiver(myreciever, filter);
		myapp = (MyApplication) getApplication();
		dsp = new DataSPUtil(this);
		mWidth = myapp.getDisplayWidth();
		// Pixels the marker moves per minute; on a 1080 px wide display this is (540 - 108) / 125
		// = 3.456.
		length_close_onepiece = (mWidth / 2.0f - mWidth / 10.0f) / 125.0f;
		li = myapp.controllamp;
		// Seeds the remaining count from the value savedelaytime stored on the lamp item.
		delaytime_for_timer = li.delaytime;
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Dispatch checks what first and arg1 second; timer messages come from
				// obtainMessage with what 0, so they reach the arg1 branches, and anything else is
				// treated as a delay-view message whose obj is an Object[] of a String and a
				// Float.
				if (msg.what == 2) {
					getList();
					showdialog(handler, 5000);
				} else if (msg.what == 3) {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					// Clearing the flag here stops the later what 4 check from showing the timeout
					// toast.
					myapp.isConnectTimeOut = false;
					Toast.makeText(Lamp0Activity.this, "数据更新完毕", Toast.LENGTH_SHORT)
							.show();
					finish();

				} else if (msg.what == 4) {
					// Reached 5000 ms after showdialog; the toast appears only if the list has not
					// arrived and the dialog is still up.
					if (myapp.isConnectTimeOut) {
						if (dialog != null && dialog.isShowing()) {
							// 如果是这种情况 就是连接超时
							dialog.dismiss();
							Toast.makeText(Lamp0Activity.this, "获取数据超时请重试",
									Toast.LENGTH_LONG).show();
						}
					}
				} else if (msg.arg1 == -20000) {

					if (timer != null) timer.cancel();
					timer = null;
					timertask = null;
					Log.i("timer", "计时完毕");
					// Puts the marker back at screen centre with the cancel label, ending the off
					// countdown.
					delay.setRsetView(mWidth / 2.0f, "取消", Color.BLUE);
					li.setIsopen(false);
					// Persists the whole lamp list so the new closed state survives a restart.
					dsp.setarrlifronsp(myapp.arrli);
				} else if (msg.arg1 == -10000) {
					Log.i("timer", "计时中更新ui");

					Log.i("timerr", "设置的延时时间是  =" + delaytime_for_timer);
					// Off countdown moves the marker right: start x 200, total 30, remaining 20 on
					// a 1080 px display gives 200 + 10 * 3.456 = 234.56, labelled "0:20" in red.
					delay.setRsetView(
							(Float) msg.obj
									+ (delaytimeTotal - delaytime_for_timer)
									* length_close_onepiece, time_to_string(
									delaytime_for_timer, false), Color.RED);

				} else if (msg.arg1 == -40000) {
					if (timer != null) timer.cancel();
					timer = null;
					timertask = null;
					Log.i("timer", "延时开计时完毕");
					li.setIsopen(true);
					dsp.setarrlifronsp(myapp.arrli);
					delay.setRsetView(mWidth / 2.0f, "取消", Color.BLUE);
				} else if (msg.arg1 == -30000) {
					Log.i("timer", "计时中更新ui");
					Log.i("timerr", "设置的延时时间是  =" + delaytime_for_timer);
					// On countdown moves the marker left by the same amount, e.g. 200 - 34.56 =
					// 165.44, labelled in green.
					delay.setRsetView(
							(Float) msg.obj
									- (delaytimeTotal - delaytime_for_timer)
									* length_close_onepiece, time_to_string(
									delaytime_for_timer, true), Color.GREEN);

				} else {
					// Type 0 starts a countdown that ends by closing the lamp, type 1 one that
					// ends by opening it, and type 3 sends a zero-minute cancel frame and stops
					// the local timer; other types do nothing.
					final int type = msg.arg1;
					Object[] obj = (Object[]) msg.obj;
					String msgString = (String) obj[0];
					final float x = (Float) obj[1];
					int time;
					switch (type) {
					case 0:
						time = util.StringTotime(msgString);
						sendtcpdelay(time, 0);
						starttimmer(time, 0, x);
						break;

					case 1:
						time = util.StringTotime(msgString);
						sendtcpdelay(time, 1);
						starttimmer(time, 1, x);
						break;
					case 3:
						time = 0;
						sendtcpdelay(time, 3);

						// 取消延时 停止计时
						if (timer != null) {
							timer.cancel();
							timer = null;
							timertask = null;
						}

						break;
					}

				}
			}
		};

		init();
	}

	/**
	 * 把分钟数转换为 h:mm 格式的字符串
	 * @param time
	 * @return
	 */

	protected String time_to_string(int time, boolean isOpen) {

		// Formats minutes as h:mm for values up to 120: 5 gives "0:05", 45 gives "0:45", 65 gives
		// "1:05", 90 gives "1:30" and 120 gives "2:00"; both branches build the text the same way.
		String time_string = "";
		if (isOpen) {
			// 开延时的字符串
			if (time < 60) {
				// 表示少于1小时就行了
				if (time < 10) {
					time_string = "0:0" + time;
				} else if (time >= 10) {
					time_string = "0:" + time;
				}
			} else if (time >= 60) {
				if (time == 60) {
					// 表示整1小时
					time_string = "1:00";
				} else if ((time - 60) < 10) {
					// 超过一小时
					time_string = "1:0" + (time - 60);
				} else if ((time - 60) >= 10) {
					// 超过一小时
					if (time == 120) {
						time_string = "2:00";
					} else {
						time_string = "1:" + (time - 60);
					}
				}
			}
		} else {
			// 关延时的字符串
			if (time < 60) {
				// 表示少于1小时就行了
				if (time < 10) {
					time_string = "0:0" + time;
				} else if (time >= 10) {
					time_string = "0:" + time;
				}
			} else if (time >= 60) {
				if (time == 60) {
					// 表示整1小时
					time_string = "1:00";
				} else if ((time - 60) < 10) {
					// 超过一小时
					time_string = "1:0" + (time - 60);
				} else if ((time - 60) >= 10) {
					// 超过一小时
					if (time == 120) {
						time_string = "2:00";
					} else {
						time_string = "1:" + (time - 60);
					}
				}
			}
		}

		return time_string;
	}

	/**
	 * timer_type==0 表示 关闭状态 timer_type ==1 表示打开状态
	 * 
	 * @param time
	 * @param timer_type
	 * @param currentx
	 */
	protected void starttimmer(final int time, final int timer_type, final float currentx) {
		// 初始化延时初始时间
		Log.i("timer", new StringBuilder(String.valueOf(time)).toString());
		// Setting remaining and total to the same value makes the marker offset start at zero.
		delaytime_for_timer = time;
		delaytimeTotal = time;
		delayx = currentx;

		if (timer_type == 0) {
			delaytype = "关";
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			if (timertask != null) {
				timertask = null;
			}
			// Daemon timer with its first tick after one minute and then every minute, so a 30
			// minute delay posts 29 progress messages and a final -20000 on the 30th tick.
			timer = new Timer(true);
			timertask = new TimerTask() {
				@Override
				public void run() {
					Message msg = handler.obtainMessage();
					// Decremented on the timer thread; the UI itself is only changed inside the
					// handler on the main thread.
					delaytime_for_timer--;
					if (delaytime_for_timer == 0) {

						msg.arg1 = -20000;
						msg.obj = currentx;
						msg.sendToTarget();
					} else {
						msg.arg1 = -10000;
						msg.obj = currentx;
						msg.sendToTarget();
					}
				}
			};
			timer.schedule(timertask, 1000 * 60, 1000 * 60);
			Log.i("timer", "timer延时关闭 ---开始执行");
		} else if (timer_type == 1) {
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
				@Override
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
			timer.schedule(timertask, 1000 * 60, 1000 * 60);
			Log.i("timer", "timer延时开 ---开始执行");
		}
	}

	protected void sendtcpdelay(int time, int type) {

		Log.i("delay", "延迟时间是 =" + time + "    延迟类型的=" + type);
		byte[] msg;
		if (!myapp.isLong_range_control) {
			// Local frame: bytes 0 and 1 are 0xAA 0x55, byte 2 is the app address, byte 3 the lamp
			// id, bytes 4 and 5 stay zero, bytes 6 and 7 are 0x08 0xa6, bytes 8 to 12 are the five
			// table versions, byte 13 the minutes and byte 14 the delay type.
			msg = new byte[15];
			msg[0] = (byte) (0xAA);
			msg[1] = (byte) (0X55);
			msg[2] = MyApplication.myaddress;
			msg[3] = (byte) li.getId();
			msg[6] = (byte) 0x08;
			msg[7] = (byte) 0xa6;
			msg[8] = (byte) myapp.tv1;
			msg[9] = (byte) myapp.tv2;
			msg[10] = (byte) myapp.tv3;
			msg[11] = (byte) myapp.tv4;
			msg[12] = (byte) myapp.tv5;
			// Only the low 8 bits of the minute count fit in this byte.
			msg[13] = (byte) time;
			msg[14] = (byte) type;
			// The cancel frame is rebuilt identically except that byte 14 is left zero.
			if (type == 3) {
				msg = new byte[15];
				msg[0] = (byte) (0xAA);
				msg[1] = (byte) (0X55);
				msg[2] = MyApplication.myaddress;
				msg[3] = (byte) li.getId();
				msg[6] = (byte) 0x08;
				msg[7] = (byte) 0xa6;
				msg[8] = (byte) myapp.tv1;
				msg[9] = (byte) myapp.tv2;
				msg[10] = (byte) myapp.tv3;
				msg[11] = (byte) myapp.tv4;
				msg[12] = (byte) myapp.tv5;
				msg[13] = (byte) time;
				// 不用加报时
			}

		} else {
			byte[] bs = new byte[15];
			bs[0] = (byte) (0xAA);
			bs[1] = (byte) (0X55);
			bs[2] = MyApplication.myaddress;
			bs[3] = (byte) li.getId();
			bs[6] = (byte) 0x08;
			bs[7] = (byte) 0xa6;
			bs[8] = (byte) myapp.tv1;
			bs[9] = (byte) myapp.tv2;
			bs[10] = (byte) myapp.tv3;
			bs[11] = (byte) myapp.tv4;
			bs[12] = (byte) myapp.tv5;
			bs[13] = (byte) time;
			bs[14] = (byte) type;
			// In long-range mode the same 15-byte frame is wrapped by getSendMSG_forserver before
			// sending.
			msg = myapp.getSendMSG_forserver(bs);
			if (type == 3) {
				byte[] bs1 = new byte[15];
				bs1[0] = (byte) (0xAA);
				bs1[1] = (byte) (0X55);
				bs1[2] = MyApplication.myaddress;
				bs1[3] = (byte) li.getId();
				bs1[6] = (byte) 0x08;
				bs1[7] = (byte) 0xa6;
				bs1[8] = (byte) myapp.tv1;
				bs1[9] = (byte) myapp.tv2;
				bs1[10] = (byte) myapp.tv3;
				bs1[11] = (byte) myapp.tv4;
				bs1[12] = (byte) myapp.tv5;
				bs1[13] = (byte) time;
				msg = myapp.getSendMSG_forserver(bs1);
				// 不用加报时
			}
		}

		// Marks the reply as belonging to a device-handle command before the socket send.
		myapp.msg_case = myapp.MSG_ACTIVITY_DIVICE_HANDLE;

		myapp.sendSocket(msg);

	}

	private void init() {

		delay = (SeekBarDelay) findViewById(R.id.delay);
		// Gives the slider this activity's handler, which is where its type 0, 1 and 3 messages
		// arrive.
		delay.CPinitView(this, handler);
		btn_on = (Button) findViewById(R.id.btn_open);
		btn_off = (Button) findViewById(R.id.btn_close);
		btn_on.setOnClickListener(this);
		btn_off.setOnClickListener(this);
		mst = new ModeSendTcp(myapp);
		util = new String_to_TimeUtil();
	}

	public void closeme(View v) {
		finish();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_open:
			// The state is set first so the value passed to sendtcpbylamponoroff matches the
			// button pressed.
			li.setIsopen(true);
			mst.sendtcpbylamponoroff(li, li.isIsopen());

			break;
		case R.id.btn_close:
			li.setIsopen(false);
			mst.sendtcpbylamponoroff(li, li.isIsopen());
			break;
		default:
			break;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Computed before the timer is cancelled, because cancelling nulls the field this test
		// reads.
		delaystopped = timer != null && delaytime_for_timer > 0;
		if (timer != null) {
			timer.cancel();
			timer = null;
			timertask = null;
			// The remaining minutes, stop time and delay direction are persisted only while a
			// countdown is running. onCreate and onStart read li.delaytime back into delaytime_for_timer.
			savedelaytime(delaytime_for_timer, delaytype);
		}
	}

	private void savedelaytime(int delaytime, String delaytype) {

		long stoptime = System.currentTimeMillis();
		li.delaytime = delaytime;// 剩余的延时时间

		li.stoptime = stoptime;
		li.delaytype = delaytype;
		dsp.setarrlifronsp(myapp.arrli);

	}

	@Override
	protected void onStart() {
		super.onStart();
		// 回到界面时 onStop停下的计时从保存的剩余时间继续
		if (delaystopped) {
			// starttimmer resets the remaining count to the total, so the saved remainder is
			// written back afterwards; keeping delaytimeTotal as the original total keeps the
			// marker offset consistent, e.g. total 30 with 12 left resumes at 18 minutes of
			// travel.
			starttimmer(delaytimeTotal, "开".equals(delaytype) ? 1 : 0, delayx);
			delaytime_for_timer = li.delaytime;
		}
	}

	@Override
	protected void onDestroy() {

		// 解除注册
		unregisterReceiver(myreciever);
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	private void getList() {
		myapp.getList(true);
	}

	/**
	 * Replaces any showing dialog, then schedules a what 4 check after timeout milliseconds so a
	 * missing list reply ends in a toast.
	 */
	private void showdialog(Handler handler, int timeout) {
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
		dialog = new ProgressDialog(Lamp0Activity.this, 0);
		dialog.setTitle("正在解析");
		dialog.setMessage("正在获取最新数据....");
		dialog.setCancelable(true);// 设置是否可以通过点击返回键取消
		dialog.setCanceledOnTouchOutside(false);// 设置在点击Dialog外是否取消Dialog进度条
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {

			}
		});

		dialog.show();

		// 超时后检查是否仍在等待数据
		handler.postDelayed(new Runnable() {
			public void run() {

				// The check goes through the activity's handler field, so it lands in the what 4
				// branch.
				Message msg = Lamp0Activity.this.handler.obtainMessage();
				msg.what = 4;
				Lamp0Activity.this.handler.sendMessage(msg);

			}
		}, timeout);
	}

	class myReciever extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();

			// A "成功" result bumps the fifth table version and stores all five; "刷表" asks the
			// handler to reload the list.
			if ((action.equals("ixvemex.activity.Activity_Handle_Broadcast"))) {

				String str = intent.getStringExtra("详细操作");
				if (str != null && str.equals("成功")) {
					myapp.tv5++;
					myapp.setTableVersion(myapp.tv1, myapp.tv2, myapp.tv3,
							myapp.tv4, myapp.tv5);
				} else if (str != null && str.equals("刷表")) {

					Message msg = handler.obtainMessage();
					msg.what = 2;
					msg.sendToTarget();
				}
			} else if (action.equals("ixvemex.Myapplication.GETLIST_SUCCESS")) {

				// List arrival posts what 3, which closes the dialog and finishes the activity.
				Message msg = handler.obtainMessage();
				msg.what = 3;
				msg.sendToTarget();

			}
		}
	}
}
