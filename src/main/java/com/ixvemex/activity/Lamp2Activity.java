/*
 * Screen that switches one item on or off and runs a delayed on/off countdown shown on a
 * SeekBarDelay slider. The slider posts messages to the shared Handler. The Handler turns them
 * into a delay frame sent over the application's socket and starts a one-minute Timer. Each Timer
 * tick comes back to the same Handler, which moves the slider and, when the countdown reaches
 * zero, saves the new state through DataSPUtil. A local broadcast receiver also feeds the Handler:
 * a success reply bumps the fifth table version, a refresh request reloads the list behind a
 * dialog with a 5-second timeout check, and list success closes the screen.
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

public class Lamp2Activity extends BaseActivity implements View.OnClickListener {
	SeekBarDelay delay;
	Button btn_open,btn_close;

	myReciever myreciever;
	LampItem li;
	MyApplication myapp;
	DataSPUtil dsp;
	ModeSendTcp mst;
	ProgressDialog dialog;
	Handler handler;
	
	String_to_TimeUtil util;

	Timer timer;
	TimerTask timertask;
	

	/**
	 * Minutes left in the running countdown. The Timer thread decrements it and the Handler reads
	 * it on the main thread.
	 */
	int delaytime_for_timer;
	String delaytype;
	int mWidth;


	/**
	 * Minutes the countdown started from, so delaytimeTotal minus delaytime_for_timer is the
	 * number of minutes elapsed.
	 */
	int delaytimeTotal;
	float length_close_onepiece;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lamp2);

		myreciever = new myReciever();
		IntentFilter filter = new IntentFilter();
		filter.addAction("ixvemex.activity.Activity_Handle_Broadcast");
		filter.addAction("ixvemex.Myapplication.GETLIST_SUCCESS");
		registerLocalReceiver(myreciever, filter);
		myapp = (MyApplication) getApplication();
		li = myapp.controllamp;
		dsp = new DataSPUtil(this);
		
		mWidth = myapp.getDisplayWidth();
		// Pixels the slider moves per elapsed minute: the span from a tenth of the width to half
		// the width, divided by 125. For mWidth 1080 that is (540 - 108) / 125 = 3.456 px per
		// minute.
		length_close_onepiece = ((mWidth/2f-mWidth/10f))/125f;


		// Dispatch order matters. The what codes 2, 3 and 4 are checked first, then the timer
		// sentinels in arg1. Any other message is taken to come from the slider and must carry the
		// delay type in arg1 and an Object[] of a time string and a float x in obj.
		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				if (msg.what == 2) {
					getList();
					showdialog(handler, 5000);
				} else if (msg.what == 3) {
					if (dialog != null && dialog.isShowing())
						dialog.dismiss();
					myapp.isConnectTimeOut = false;
					Toast.makeText(Lamp2Activity.this, "数据更新完毕", Toast.LENGTH_LONG).show();
					finish();
				} else if (msg.what == 4) {
					// A timeout is reported only if the reload has not finished. Message 3 clears
					// isConnectTimeOut and dismisses the dialog, so a late message 4 does nothing.
					if (myapp.isConnectTimeOut && dialog != null && dialog.isShowing()) {
						dialog.dismiss();
						Toast.makeText(Lamp2Activity.this, "获取数据超时请重试", Toast.LENGTH_LONG).show();
					}
				} else if (msg.arg1 == -20000) {
					// The delayed-off countdown reached zero: stop the timer, reset the slider to
					// the centre, and store the item as off in the saved list.
					if (timer != null) timer.cancel();
					timer = null;
					timertask = null;
					Log.i("timer", "计时完毕");
					delay.setRsetView(mWidth/2f, "取消",Color.BLUE);
					
					li.setIsopen(false);
					dsp.setarrlifronsp(myapp.arrli);
				}else if (msg.arg1 == -10000) {
					Log.i("timer", "计时中更新ui");
					Log.i("timerr", "设置的延时时间是  ="+delaytime_for_timer);
					// The off countdown moves the slider right of the starting x by elapsed
					// minutes times the per-minute step. For example, 30 minutes set with 25 left
					// and x 700 gives 700 + 5 * 3.456 = 717.28 on a 1080-wide screen.
					delay.setRsetView((float)msg.obj+(delaytimeTotal-delaytime_for_timer)*length_close_onepiece, time_to_string(delaytime_for_timer, false),Color.RED);
				}else if (msg.arg1 == -40000) {
					if (timer != null) timer.cancel();
					timer = null;
					timertask = null;
					Log.i("timer", "延时开计时完毕");
					delay.setRsetView(mWidth/2f, "取消",Color.BLUE);
					li.setIsopen(true);
					dsp.setarrlifronsp(myapp.arrli);
				}else if(msg.arg1 == -30000){
					Log.i("timer", "计时中更新ui");
					Log.i("timerr", "设置的延时时间是  ="+delaytime_for_timer);
					// The delayed-on countdown moves the slider left by the same per-minute step,
					// mirroring the off case.
					delay.setRsetView((float)msg.obj-(delaytimeTotal-delaytime_for_timer)*length_close_onepiece, time_to_string(delaytime_for_timer, true),Color.GREEN);
				} else {
					int type = msg.arg1;
					Object[] obj = (Object[]) msg.obj;
					String str = (String) obj[0];
					float x = (float) obj[1];
					switch (type) {
					case 0:
						// Type 0 is delayed off: the slider text is parsed to minutes, the delay
						// frame is sent, then the local countdown starts from the same x.
						int off_minutes = util.StringTotime(str);
						sendtcpdelay(off_minutes,type);
						starttimmer(off_minutes,type,x);
						break;
					case 1:
						int on_minutes = util.StringTotime(str);
						sendtcpdelay(on_minutes,type);
						starttimmer(on_minutes,type,x);
						break;
					case 3:
						// Type 3 cancels: a frame with time 0 is sent and any running countdown is
						// stopped.
						sendtcpdelay(0, type);
						if (timer != null) {
							timer.cancel();
							timer = null;
							timertask = null;
						}
						break;
					default:
						break;
					}
				}
			};
		};
		init();
	}

	

	private void init() {
		mst = new ModeSendTcp(myapp);
		// util must exist before the slider gets the Handler, because slider messages are parsed
		// with it.
		util = new String_to_TimeUtil();
		delay = (SeekBarDelay) findViewById(R.id.delay);
		delay.CPinitView(this, handler);
		btn_open = (Button) findViewById(R.id.btn_open);
		btn_close = (Button) findViewById(R.id.btn_close);
		btn_open.setOnClickListener(this);
		btn_close.setOnClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(myreciever);
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
		super.onDestroy();
	}

	public void closeme(View v) {
		finish();
	}

	class myReciever extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("ixvemex.activity.Activity_Handle_Broadcast")) {
				String str = intent.getStringExtra("详细操作");
				if (str != null && str.equals("成功")) {// 发送成功
					// A confirmed send bumps the last table version byte, which later frames
					// carry, and stores it through setTableVersion.
					++myapp.tv5;
					myapp.setTableVersion(myapp.tv1, myapp.tv2, myapp.tv3, myapp.tv4, myapp.tv5);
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_open:
			// The flag is set before sending because li.isIsopen() is what gets passed as the
			// wanted state.
			li.setIsopen(true);
			mst.sendtcpbylamponoroff(li,li.isIsopen());
			break;
		case R.id.btn_close:
			li.setIsopen(false);
			mst.sendtcpbylamponoroff(li,li.isIsopen());
			break;

		default:
			break;
		}
	}

	protected void sendtcpdelay(int time,int type) {
		Log.i("delay", "延迟时间是 ="+time+"    延迟类型的="+type);
		byte[] msg ;
		// Frame layout: AA 55 header, own address, li.getId(), two zero bytes, 8, command A6, the
		// five table version bytes, delay minutes, delay type. The byte cast keeps only the low 8
		// bits of time.
		if (!myapp.isLong_range_control) {
			msg = new byte[15];
			msg[0] = (byte) 0xAA;
			msg[1] = (byte) 0x55;
			msg[2] = myapp.myaddress;
			msg[3] = (byte) li.getId();
			msg[4] = 0;
			msg[5] = 0;
			msg[6] = 8;
			msg[7] = (byte) 0xA6;
			msg[8] = (byte) myapp.tv1;
			msg[9] = (byte) myapp.tv2; 
			msg[10] =(byte) myapp.tv3;
			msg[11] =(byte) myapp.tv4;
			msg[12] =(byte) myapp.tv5;
			msg[13] = (byte) time;
			msg[14] = (byte) type;
			//停止延时的特殊处理
			if(type==3){
				msg = new byte[15];
				msg[0] = (byte) 0xAA;
				msg[1] = (byte) 0x55;
				msg[2] = myapp.myaddress;
				msg[3] = (byte) li.getId();
				msg[4] = 0;
				msg[5] = 0;
				msg[6] = 8;
				msg[7] = (byte) 0xA6;
				msg[8] = (byte) myapp.tv1;
				msg[9] = (byte) myapp.tv2; 
				msg[10] =(byte) myapp.tv3;
				msg[11] =(byte) myapp.tv4;
				msg[12] =(byte) myapp.tv5;
				msg[13] = (byte) time;
			}
		}else{
			// Remote control wraps the same 15 bytes through getSendMSG_forserver, and again a
			// cancel sends 0 as the type byte.
			msg =myapp.getSendMSG_forserver(new byte[]{
				(byte) 0xAA,
				(byte) 0x55,
				myapp.myaddress,
				(byte) li.getId(),
				(byte) 0,
				(byte) 0,
				(byte) 8,
				(byte)0xA6,
				(byte) myapp.tv1,
				(byte) myapp.tv2, 
				(byte) myapp.tv3,
				(byte) myapp.tv4,
				(byte) myapp.tv5,
				(byte) time,
				(byte) type
		
			});
			//停止延时的特殊处理
			if(type==3){
				msg = myapp.getSendMSG_forserver(new byte[]{
						(byte) 0xAA,
						(byte) 0x55,
						myapp.myaddress,
						(byte) li.getId(),
						(byte) 0,
						(byte) 0,
						(byte) 8,
						(byte)0xA6,
						(byte) myapp.tv1,
						(byte) myapp.tv2, 
						(byte) myapp.tv3,
						(byte) myapp.tv4,
						(byte) myapp.tv5,
						(byte) time,
						(byte) 0
				
					});
			}
		}
		
		myapp.msg_case = myapp.MSG_ACTIVITY_DIVICE_HANDLE;
		myapp.sendSocket(msg);
	}

	/**
	 * 把分钟数转换成 h:mm 形式的字符串
	 * @param time   传入时间的分钟
	 * @param isOpen true 代表 定时打开 false 代表 定时关闭
	 * @return  
	 */
	protected String time_to_string(int time, boolean isOpen) {
		// Both branches format the same way, so isOpen does not change the text. For example, 5
		// gives 0:05, 45 gives 0:45, 60 gives 1:00, 65 gives 1:05, 75 gives 1:15 and 120 gives
		// 2:00.
		String time_string = "";
		if (isOpen) {// 定时打开
			if (time < 60) {// 不足1小时
				if (time < 10) {// 1-9分钟
					time_string = "0" + ":" + "0" + time;
				} else if (time >= 10) {// 10-59分钟
					time_string = "0" + ":" + time;
				} 
			} else if (time >= 60) {// 小时
				if(time==60){
					time_string = "1" + ":" +"00";
				}else if (time - 60 < 10) {// 1-9分钟
					time_string = "1" + ":" + "0" + (time - 60);
				} else if (time - 60 >= 10) {// 小时 60-120分钟
					if(time==120){
						time_string = "2" + ":" + "00";
					}else{
						time_string = "1" + ":" + (time - 60);
					}
				} 
			} 
		}else{//定时关闭
			if (time < 60) {// 不足1小时
				if (time < 10) {// 1-9分钟
					time_string = "0" + ":" + "0" + time;
				} else if (time >= 10) {// 10-59分钟
					time_string = "0" + ":" + time;
				} 
			} else if (time >= 60) {// 小时
				if(time==60){
					time_string = "1" + ":" +"00";
				}else if (time - 60 < 10) {// 1-9分钟
					time_string = "1" + ":" + "0" + (time - 60);
				} else if (time - 60 >= 10) {// 小时 60-120分钟
					if(time==120){
						time_string = "2" + ":" + "00";
					}else{
						time_string = "1" + ":" + (time - 60);
					}
				} 
			} 
		}
		return time_string;
	}

	protected void starttimmer(int time,int type,final float currentx) {
		Log.i("timer", time+"");
		// Both counters start at the full time. Only delaytime_for_timer is decremented, so their
		// difference is the minutes elapsed.
		delaytime_for_timer = time;
		delaytimeTotal = time;
		if(type==0){
			delaytype="关";
			// Any previous countdown is cancelled first so that only one Timer ticks at a time.
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			if (timertask != null) {
				timertask = null;
			}
			// Daemon Timer whose first tick comes after one minute and then every minute, so a
			// 30-minute delay reaches zero on the 30th tick.
			timer = new Timer(true);
			timertask = new TimerTask() {
				@Override
				public void run() {
					// 每分钟把剩余时间交给Handler在主线程更新UI
					 Message msg = handler.obtainMessage();
					// Runs on the Timer thread: the decrement happens here and the UI work is
					// posted to the Handler. arg1 -20000 means finished and -10000 means still
					// counting.
					delaytime_for_timer--;
					if (delaytime_for_timer == 0) {
						msg.arg1=-20000;
						msg.obj=currentx;
						msg.sendToTarget();
					}else{
						
						msg.arg1=-10000;
						msg.obj=currentx;
						msg.sendToTarget();
					}
				}
			};
			timer.schedule(timertask, 60 * 1000, 60 * 1000);
			Log.i("timer", "timer延时关闭 ---开始执行");
		}else if(type==1){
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
					// 每分钟把剩余时间交给Handler在主线程更新UI
					 Message msg = handler.obtainMessage();
					delaytime_for_timer--;
					if (delaytime_for_timer == 0) {
						msg.arg1=-40000;
						msg.obj=currentx;
						msg.sendToTarget();
					}else{
						msg.arg1=-30000;
						msg.obj=currentx;
						msg.sendToTarget();
					}
				}
			};
			timer.schedule(timertask, 60 * 1000, 60 * 1000);
			Log.i("timer", "timer延时开 ---开始执行");
		}
	}

	private void showdialog(Handler handler, int timeout) {
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
		// A new dialog replaces any one already shown. The Runnable posts message 4 after timeout
		// ms so the Handler can check whether the reload finished.
		dialog = new ProgressDialog(this, 0);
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
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Message msg = Lamp2Activity.this.handler.obtainMessage();
				msg.what = 4;
				Lamp2Activity.this.handler.sendMessage(msg);
			}
		}, timeout);
	}

	private void getList() {
		// The result comes back as the GETLIST_SUCCESS broadcast, which the receiver turns into
		// message 3.
		myapp.getList(true);
	}

}
