/*
 * Drives a control screen for one device of type 13 or 14: buttons switch it on or off, and a
 * delay slider schedules a timed on or off that is sent over TCP and counted down locally. The
 * slider reports choices to the shared Handler, which sends the delay frame and starts a
 * one-minute Timer; each tick posts back to the same Handler to move the slider or finish.
 * Broadcasts about table refreshes also go through the Handler. onStop saves the remaining minutes
 * and cancels the Timer, and onStart restarts it from that saved count.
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
import com.ixvemex.view.SeekBarDelay;

import java.util.Timer;
import java.util.TimerTask;

public class Lamp13or14Activity extends BaseActivity implements View.OnClickListener {
	SeekBarDelay delay;// 延时view
	TextView tv_title;// 标题
	Button btn_on;// 开灯
	Button btn_off;// 关灯
	myReciever myreciever;// 广播接收类
	MyApplication myapp;
	Handler handler;// handler
	LampItem li;// 设备类
	ModeSendTcp mst;// tcp应对类
	ProgressDialog dialog;// 加载更新列表框
	DataSPUtil dsp;
	Intent intent;
	/**
	 * Screen width in pixels, taken from the application in onCreate.
	 */
	int mWidth;// 屏幕的宽度，用于判断每一个格子的长度

	Timer timer;// 定时器
	TimerTask timertask;// 定时器任务
	int delaytime_for_timer;// 延时时间
	int delaytimeTotal;// 总共设置的总时间

	String_to_TimeUtil util;// 时间转化类
	String delaytype;// 延时类型——开，关
	/**
	 * Slider x passed in when the countdown started; each tick offsets the slider from this point.
	 */
	float delayx;// 计时开始时的x位置
	/**
	 * Set in onStop only while a timer is running with minutes left, so onStart knows whether to
	 * resume.
	 */
	boolean delaystopped;// onStop停下了还没走完的计时
	/**
	 * Pixels the slider moves per elapsed minute.
	 */
	float length_close_onepiece;// 关闭状态下 单个长度

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lamp13or14);
		myreciever = new myReciever();
		IntentFilter filter = new IntentFilter();
		filter.addAction("ixvemex.activity.Activity_Handle_Broadcast");
		filter.addAction("ixvemex.Myapplication.GETLIST_SUCCESS");
		// Registered once here, unregistered in onDestroy.
		registerLocalReceiver(myreciever, filter);
		myapp = (MyApplication) getApplication();
		tv_title = (TextView) findViewById(R.id.tv_title);
		intent = getIntent();
		dsp = new DataSPUtil(this);

		// 设置长度相关
		mWidth = myapp.getDisplayWidth();
		// For example, a width of 1000 gives (500 - 100) / 125 = 3.2 pixels per minute.
		length_close_onepiece = (mWidth / 2f - mWidth / 10f) / 125;

		// The shared lamp object is changed in place, so on/off and delay changes made here are
		// seen through myapp.
		li = myapp.controllamp;
		delaytime_for_timer = li.delaytime;

		handler = new Handler() {

			@SuppressWarnings("deprecation")
			@Override
			public void handleMessage(Message msg) {
				// The what checks run before the arg1 checks, so refresh, done and timeout
				// messages never reach the slider branches.
				if (msg.what == 2) {
					getList();
					showdialog(handler, 5000);
				} else if (msg.what == 3) {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					myapp.isConnectTimeOut = false;
					Toast.makeText(Lamp13or14Activity.this, "数据更新完毕",
							Toast.LENGTH_SHORT).show();
					finish();

				} else if (msg.what == 4) {
					if (myapp.isConnectTimeOut) {// 已经超时
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
							Toast.makeText(Lamp13or14Activity.this, "获取数据超时请重试",
									Toast.LENGTH_LONG).show();
						}
					}
				} else if (msg.arg1 == -20000) {
					if (timer != null) timer.cancel();
					timer = null;
					timertask = null;
					Log.i("timer", "计时完毕");
					delay.setRsetView(mWidth / 2f, "取消", Color.BLUE);
					li.setIsopen(false);
					dsp.setarrlifronsp(myapp.arrli);

				} else if (msg.arg1 == -10000) {
					Log.i("timer", "计时中更新ui");
					Log.i("timerr", "设置的延时时间是  ="+delaytime_for_timer);
					// 设置图标
					delay.setRsetView((Float) msg.obj+ (delaytimeTotal - delaytime_for_timer)* length_close_onepiece,
							time_to_string(delaytime_for_timer, false),Color.RED);
				}else if (msg.arg1 == -40000) {
					if (timer != null) timer.cancel();
					timer = null;
					timertask = null;
					Log.i("timer", "延时开计时完毕");
					li.setIsopen(true);
					dsp.setarrlifronsp(myapp.arrli);
					delay.setRsetView(mWidth / 2f, "取消", Color.BLUE);

				}else if (msg.arg1 == -30000) {
					Log.i("timer", "计时中更新ui");
					Log.i("timerr", "设置的延时时间是  ="+delaytime_for_timer);
					// 设置图标
					delay.setRsetView((Float) msg.obj- (delaytimeTotal - delaytime_for_timer)* length_close_onepiece,
							time_to_string(delaytime_for_timer, true),Color.GREEN);
				}else {
					int type = msg.arg1; // arg1 =0 关,arg1 =1 开.arg1 =3 取消
					Object[] obj = (Object[]) msg.obj;// obj [0]=啥时间，[1]=长度
					String msgString = (String) obj[0];
					// float x移动的长度
					float x = (Float) obj[1];
					switch (type) {
					case 0:// 关
						// 转化成相应的时间（多少分钟）
						int time0 = util.StringTotime(msgString);
						sendtcpdelay(time0, 0);// 0代表关
						starttimmer(time0, 0, x);
						break;
					case 1:// 开
						int time1 = util.StringTotime(msgString);
						sendtcpdelay(time1, 1);
						starttimmer(time1, 1, x);
						break;
					// Cancel sends time 0 with type 3 and stops the local countdown without
					// changing the slider.
					case 3:
						sendtcpdelay(0, 3);
						if (timer != null) {
							timer.cancel();
							timer = null;
							timertask=null;
						}
						break;
					}
				}

			}
		};

		init();
	}

	/**
	 * 把时间转换成字符串 格式例如1:20 0:01
	 * 
	 * @param time 分钟数
	 * @return 时间字符串
	 */
	protected String time_to_string(int time, boolean isOpen) {
		String time_string = "";
		if (isOpen) {//打开状态下
			if (time < 60) {// 一个小时以内
				if (time < 10) {// 0-10
					time_string = "0:0" + time;
				} else if (time >= 10) {// 10-60

					time_string = "0:" + time;
				}

			} else if (time >= 60) {
				if (time == 60) {
					time_string = "1:00";
				} else if ((time - 60) < 10) {
					time_string = "1:0" + (time - 60);
				} else if ((time - 60) >= 10) {
					if (time == 120) {
						time_string = "2:00";
					} else {
						time_string = "1:" + (time - 60);
					}
				}
			}
		} else {//关闭状态下
			if (time < 60) {// 一个小时以内
				if (time < 10) {// 0-10
					time_string = "0:0" + time;
				} else if (time >= 10) {// 10-60

					time_string = "0:" + time;
				}

			} else if (time >= 60) {
				if (time == 60) {
					time_string = "1:00";
				} else if ((time - 60) < 10) {
					time_string = "1:0" + (time - 60);
				} else if ((time - 60) >= 10) {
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
	 * 开启定时器
	 */
	protected void starttimmer(int time, int type,final float currentx) {
		Log.i("timer", time + "");
		// Remaining and total minutes start equal; the tick handlers use their difference to place
		// the slider.
		delaytime_for_timer = time;
		delaytimeTotal = time;
		delayx = currentx;
		if (type == 0) {// 关
			delaytype="关";
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			if (timertask != null) {
				timertask = null;
			}
			// A daemon timer, so it does not keep the process alive.
			timer = new Timer(true);
			timertask = new TimerTask() {

				@Override
				public void run() {
					Message msg = handler.obtainMessage();
					// Runs on the timer thread; the handler applies the UI change on the main
					// thread.
					delaytime_for_timer--;
					if (delaytime_for_timer == 0) {
						msg.arg1 = -20000;
						msg.obj=currentx;
						msg.sendToTarget();
					} else {
						msg.arg1 = -10000;
						msg.obj=currentx;
						msg.sendToTarget();
					}
				}

			};
			// The first tick comes one minute after start, so a 30-minute delay ends on the
			// thirtieth tick.
			timer.schedule(timertask, 60 * 1000, 60 * 1000);
			Log.i("timer", "timer延时关闭 ---开始执行");
		} else if (type == 1) {// 开
			delaytype="开";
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
						msg.obj=currentx;
						msg.sendToTarget();
					} else {
						msg.arg1 = -30000;
						msg.obj=currentx;
						msg.sendToTarget();
					}
				}

			};
			timer.schedule(timertask, 60 * 1000, 60 * 1000);
			Log.i("timer", "timer延时开 ---开始执行");
		}
	}

	/**
	 * 发送延迟指令出去
	 * 
	 * @param time
	 * @param type
	 *            0代表关，1代表开，3代表取消
	 */
	protected void sendtcpdelay(int time, int type) {
		Log.i("delay", "延迟时间是 =" + time + "    延迟类型的=" + type);
		byte[] msg;
		// Builds a 15-byte frame; bytes 4 and 5 stay zero, and bytes 8 to 12 carry the table
		// version values that the receiver increments.
		if (!myapp.isLong_range_control) {// 短距离
			msg = new byte[15];
			msg[0] = (byte) 0xAA;
			msg[1] = 0x55;
			msg[2] = MyApplication.myaddress;// 包头
			msg[3] = (byte) li.getId();// 设备id
			msg[6] = 8;// 命令长度
			msg[7] = (byte) 0xA6;// 命令类型
			msg[8] = (byte) myapp.tv1;
			msg[9] = (byte) myapp.tv2;
			msg[10] = (byte) myapp.tv3;
			msg[11] = (byte) myapp.tv4;
			msg[12] = (byte) myapp.tv5;
			// The cast keeps only the low 8 bits of the minute count.
			msg[13] = (byte) time;// 延时时间
			msg[14] = (byte) type;// 延时类型
			// For cancel the frame is rebuilt and byte 14 is left at zero instead of 3.
			if (type == 3) {// 取消
				msg = new byte[15];
				msg[0] = (byte) 0xAA;
				msg[1] = 0x55;
				msg[2] = MyApplication.myaddress;// 包头
				msg[3] = (byte) li.getId();// 设备id
				msg[6] = 8;// 命令长度
				msg[7] = (byte) 0xA6;// 命令类型
				msg[8] = (byte) myapp.tv1;
				msg[9] = (byte) myapp.tv2;
				msg[10] = (byte) myapp.tv3;
				msg[11] = (byte) myapp.tv4;
				msg[12] = (byte) myapp.tv5;
				msg[13] = (byte) time;// 延时时间
			}
		} else {// 长距离
			// Long-range sends wrap the same 15 bytes through the application before sending.
			msg = myapp.getSendMSG_forserver(new byte[] { (byte) 0xAA, 0x55,
					MyApplication.myaddress, (byte) li.getId(), 0, 0, 8,
					(byte) 0xA6, (byte) myapp.tv1, (byte) myapp.tv2,
					(byte) myapp.tv3, (byte) myapp.tv4, (byte) myapp.tv5,
					(byte) time, (byte) (type), });
			if (type == 3) {// 取消
				msg = myapp.getSendMSG_forserver(new byte[] { (byte) 0xAA,
						0x55, MyApplication.myaddress, (byte) li.getId(), 0, 0,
						8, (byte) 0xA6, (byte) myapp.tv1, (byte) myapp.tv2,
						(byte) myapp.tv3, (byte) myapp.tv4, (byte) myapp.tv5,
						(byte) time, 0, });
			}
		}

		// The case is set before sending so the application can route the reply to this screen.
		myapp.msg_case = myapp.MSG_ACTIVITY_DIVICE_HANDLE;
		myapp.sendSocket(msg);
	}

	private void init() {
		delay = (SeekBarDelay) findViewById(R.id.delay);
		// Gives the slider this handler so its choices arrive as messages.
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
			// 转为打开
			li.setIsopen(true);
			mst.sendtcpbylamponoroff(li, li.isIsopen());
			break;
		case R.id.btn_close:
			li.setIsopen(false);
			mst.sendtcpbylamponoroff(li, li.isIsopen());
			break;
		}
	}
	

	@Override
	protected void onStop() {
		super.onStop();
		// Read before the timer is cleared below, so it records whether a countdown was really
		// running.
		delaystopped = timer != null && delaytime_for_timer > 0;
		// 退出界面开始计时
		if (timer != null) {
			timer.cancel();
			timer = null;
			timertask=null;
			// The remaining minutes are saved on the device object and written to storage with the
			// stop timestamp.
			savedelaytime(delaytime_for_timer,delaytype);
		}
	}
	/**
	 * 保存退出界面后的余下时间
	 * @param delaytime
	 * @param delaytype 关，开，无
	 */
	private void savedelaytime(int delaytime,String delaytype) {
		long stoptime=System.currentTimeMillis();
		li.delaytime=delaytime;
		li.stoptime=stoptime;
		li.delaytype=delaytype;
		dsp.setarrlifronsp(myapp.arrli);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// 回到界面时 onStop停下的计时从保存的剩余时间继续
		if (delaystopped) {
			// Restarts with the original total so the slider offset stays relative to the first
			// start, then replaces the remaining count with the saved value. For example, total 30
			// with 20 saved resumes at 20, and the next tick shows 19, 11 steps from the start x.
			starttimmer(delaytimeTotal, "开".equals(delaytype) ? 1 : 0, delayx);
			delaytime_for_timer = li.delaytime;
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(myreciever);
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Sets the title from the "type" extra; any other value leaves the layout's title
		// unchanged.
		if (intent.getIntExtra("type", 0) == 13) {//电磁阀
			tv_title.setText("电磁阀");
		} else if (intent.getIntExtra("type", 0) == 14) {//频闪灯
			tv_title.setText("频闪灯");
		}
	}

	/**
	 * 获取数据
	 */
	private void getList() {
		myapp.getList(true);
	}

	/**
	 * 获取列表数据后检测超时
	 * 
	 * @param handler2
	 */
	@SuppressWarnings("deprecation")
	private void showdialog(final Handler handler2, int timeout) {
		// Replaces any dialog already showing so only one is shown at a time.
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
		dialog = new ProgressDialog(Lamp13or14Activity.this,
				ProgressDialog.STYLE_SPINNER);
		dialog.setTitle("正在解析");
		dialog.setMessage("正在获取最新数据....");
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {

			}
		});
		dialog.show();
		// 超时检测
		handler2.postDelayed(new Runnable() {

			@Override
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
			if (action
					.equals("ixvemex.activity.Activity_Handle_Broadcast")) {
				String str = intent.getStringExtra("详细操作");
				// A success report increments the last table version value and stores all five.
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
				Message msg = handler.obtainMessage();
				msg.what = 3;
				msg.sendToTarget();
			}
		}
	}
}
