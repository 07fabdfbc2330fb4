/*
 * Controls one lamp with plain on and off buttons and a delay slider that schedules a timed off or
 * on. The slider posts to the shared handler, which parses the slider's text into a count, sends a
 * fifteen-byte delay frame and starts a daemon Timer ticking each minute. Each tick decrements
 * delaytime_for_timer and posts back, moving and relabelling the bar until zero, then sets and
 * persists the lamp state. onStop saves the remaining count into the lamp, and onStart resumes
 * from it. Refresh broadcasts show a five-second progress dialog, and parse success finishes the
 * activity.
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

public class Lamp9Activity extends BaseActivity  implements View.OnClickListener{
	com.ixvemex.MyApplication myapp;
	LampItem li;
	myReciever myreciever;
	
	SeekBarDelay delay;
	Button btn_on;
	Button btn_off;
	String_to_TimeUtil util;
	ModeSendTcp mst;
	DataSPUtil dsp;     //sharepreference工具类
	ProgressDialog dialog;
	Handler handler;
	Timer timer;
	TimerTask timertask;
	/**
	 * Minutes left in the running countdown; it is decremented on the timer thread and read by the
	 * handler.
	 */
	int delaytime_for_timer;//用于计时的延时时间
	/**
	 * Length of the countdown as started; elapsed minutes are this value minus
	 * delaytime_for_timer.
	 */
	int delaytimeTotal;//用于计时的延时时间
	int mWidth;
	float length_close_onepiece;
	String delaytype;  //用于计时的 延时的类型  关 开
	float delayx;  //计时开始时的x位置
	boolean delaystopped;  //onStop停下了还没走完的计时
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lamp9);
		myreciever=new myReciever();
		IntentFilter filter=new IntentFilter();
		filter.addAction("ixvemex.activity.Activity_Handle_Broadcast");
		filter.addAction("ixvemex.Myapplication.GETLIST_SUCCESS");
		registerLocalReceiver(myreciever, filter);
		myapp=(MyApplication) getApplication();
		dsp=new DataSPUtil(this);
		//获取手机屏幕宽度 并且求出 条状view关闭时 每1分钟 移动的宽度 px
		mWidth=myapp.getDisplayWidth();
		// Bar travel per minute is the span from a tenth to half the width, split into 125 steps;
		// for example, a 1080 px screen gives (540-108)/125 = 3.456 px.
		length_close_onepiece=(((float)mWidth/2)-((float)mWidth/10))/(72+(59-12)+6);
		
		li=myapp.controllamp;
		// Seeded from the count that savedelaytime stored in the lamp.
		delaytime_for_timer=li.delaytime;
		
		// Dispatches first on what (2, 3, 4 for refresh, success and timeout), then on arg1 for
		// the timer codes, whose messages leave what at 0. Any other message is taken to come from
		// the slider and must carry an Object[] of text and a Float x, or the casts throw.
		handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(msg.what==2){ //activity的刷表广播回调
						getList();
						showdialog(handler, 5000);					
				}else if(msg.what==3){ //获取列表成功 解析成功
					if(dialog!=null && dialog.isShowing()){
						dialog.dismiss();
					}
					myapp.isConnectTimeOut=false;
					Toast.makeText(Lamp9Activity.this, "数据更新完毕", Toast.LENGTH_SHORT).show();
					finish();
				}else if(msg.what==4){
					if(myapp.isConnectTimeOut){
						if(dialog!=null && dialog.isShowing()){
							dialog.dismiss();
							Toast.makeText(Lamp9Activity.this, "获取数据超时请重试", Toast.LENGTH_LONG).show();
						}
					}
					
				}else if(msg.arg1==-20000){ //关 计时完毕
					// -20000 is the last tick of an off countdown: the timer is dropped, the bar
					// returns to the middle, and the lamp is marked off locally and saved.
					if(timer!=null) timer.cancel();
					timer=null;
					timertask=null;
					Log.i("timer", "计时完毕");
					//归位条的位置
					delay.setRsetView(mWidth/2.0F, "取消", Color.BLUE);
					//设置图标状态
					li.setIsopen(false);
					dsp.setarrlifronsp(myapp.arrli);
				} else if(msg.arg1==-10000){
					Log.i("timer", "计时中更新ui");
					Log.i("timerr", "设置的延时时间是  ="+delaytime_for_timer);
					// Moves the bar right of its start by one step per elapsed minute; for
					// example, start x 100, total 5 and 3 left give 100 + 2 × 3.456 = 106.912 on a
					// 1080 px screen.
					delay.setRsetView(length_close_onepiece*(delaytimeTotal-delaytime_for_timer)+(float) msg.obj, time_to_string(delaytime_for_timer,false),Color.RED);
					
				}else if(msg.arg1==-40000){ //开 延时完毕
					if(timer!=null) timer.cancel();
					timer=null;
					timertask=null;
					Log.i("timer", "延时开计时完毕");
					li.setIsopen(true);
					dsp.setarrlifronsp(myapp.arrli);
					//归位条的位置
					delay.setRsetView(mWidth/2.0F, "取消", Color.BLUE);
					
				}
				else if(msg.arg1==-30000){ //开的计时中
					Log.i("timer", "计时中更新ui");
					Log.i("timerr", "设置的延时时间是  ="+delaytime_for_timer);
					// Mirrors the off case: the bar moves left of its start by one step per
					// elapsed minute, and the label is green.
					delay.setRsetView((float) msg.obj-(delaytimeTotal-delaytime_for_timer)*length_close_onepiece, time_to_string(delaytime_for_timer,true), Color.GREEN);
				}else{ //延时的横滑条发消息
					
					// arg1 is the slider action: 0 is delayed off, 1 is delayed on and 3 is
					// cancel; other values fall through the switch and do nothing.
					int type=msg.arg1;
					Object[] obj=(Object[]) msg.obj;
					String msgString=(String) obj[0];
					float x=(Float) obj[1];
					switch (type) {
					case 0: //关计时
						int time=util.StringTotime(msgString);
						sendtcpdelay(time,0);
						starttimmer(time,0,x);
						break;
					case 1: //开计时
						 time=util.StringTotime(msgString);
						 sendtcpdelay(time,1);
						 starttimmer(time,1,x);
						break;
					case 3: //取消延时
						// Cancel sends a zero count and stops the countdown, but the bar is not
						// repositioned here.
						time=0;
						sendtcpdelay(time,3);
						
						if(timer!=null){
							timer.cancel();
							timer=null;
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
	 * Formats a minute count as h:mm for 0 to 120: 7 gives 0:07, 65 gives 1:05, 75 gives 1:15, and
	 * 120 gives 2:00. Both isOpen branches produce the same text.
	 */
	protected String time_to_string(int time,boolean isOpen) {
		String time_string="";
		if(isOpen){ //开时
			if(time<60){
				if(time<10){
					time_string="0:0"+time;
				}else if(time>=10){
					time_string="0:"+time;
				}
			}else if(time>=60){
				if(time==60){
					time_string="1:00";
				}else if(time-60<10){
					time_string="1:0"+(time-60);
				}else if(time-60>=10){
					if(time==120){
						time_string="2:00";
					}else{
						time_string="1:"+(time-60);
					}
				}
			}
		}else{  //关时
			if(time<60){
				if(time<10){
					time_string="0:0"+time;
				}else if(time>=10){
					time_string="0:"+time;
				}
			}else if(time>=60){
				if(time==60){
					time_string="1:00";
				}else if(time-60<10){
					time_string="1:0"+(time-60);
				}else if(time-60>=10){
					if(time==120){
						time_string="2:00";
					}else{
						time_string="1:"+(time-60);
					}
				}
			}
		}
		
		return  time_string;
	}
	/**
	 * Cancels any running Timer first, so only one task posts ticks. The first tick comes 60 s
	 * after scheduling and then every 60 s, so a 3-minute delay posts -10000 (or -30000) twice and
	 * -20000 (or -40000) on the third tick. currentx is captured by the task and sent with each
	 * tick as the bar's start position.
	 */
	protected void starttimmer(int time,int type,final float currentx) {
		Log.i("timer", time+"");
		delaytime_for_timer=time;
		delaytimeTotal=time;
		delayx=currentx;
		if(type==0){//延时关
			delaytype="关";
			if(timer!=null){
				timer.cancel();
				timer=null;
			}
			if(timertask!=null){
				timertask=null;
			}
			// Timer(true) runs the task on a daemon thread; the task only posts messages, so the
			// bar and lamp are changed on the handler's thread.
			timer=new Timer(true);
			timertask=new TimerTask(){
				@Override
				public void run() {
					Message msg=handler.obtainMessage();
					--delaytime_for_timer;
					if(delaytime_for_timer==0){
						msg.arg1=-20000;
						msg.obj=currentx;//当前x位置
						msg.sendToTarget();
					}else{
						msg.arg1=-10000;
						msg.obj=currentx;//当前x位置
						msg.sendToTarget();
					}
				}				
			};
			  timer.schedule(timertask,60000,60000);					  
			  Log.i("timer", "timer延时关闭 ---开始执行");
		}else  if(type==1){ //延时开
			delaytype="开";
			if(timer!=null){
				timer.cancel();
				timer=null;
			}
			if(timertask!=null){
				timertask=null;
			}
			timer=new Timer(true);
			timertask=new TimerTask(){
				@Override
				public void run() {
					Message msg=handler.obtainMessage();
					--delaytime_for_timer;
					if(delaytime_for_timer==0){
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
			  timer.schedule(timertask,60000,60000);				  
			  Log.i("timer", "timer延时开 ---开始执行");
		}
	}
	/**
	 * Builds a fifteen-byte delay frame whose last two bytes are the count and the action type;
	 * for example, 30 minutes delayed on ends 30, 1. The count is cast to a byte, so values above
	 * 127 would wrap negative. With remote control on, the same frame is wrapped by
	 * getSendMSG_forserver.
	 */
	protected void sendtcpdelay(int time,int type) {
		Log.i("delay", "延迟时间是 ="+time+"    延迟类型的="+type);
		byte[] msg;
		if(myapp.isLong_range_control==false){
			msg=new byte[]{ -86, 85, myapp.myaddress, (byte)li.getId(),0,0, 8, -90,(byte)myapp.tv1,(byte)myapp.tv2,(byte)myapp.tv3,(byte)myapp.tv4,(byte)myapp.tv5,(byte)time, (byte) type};
			if(type==3){  //3的时候是取消延时 此时第15个字节为0
				msg=new byte[]{ -86, 85, myapp.myaddress, (byte)li.getId(),0,0 , 8, -90,(byte)myapp.tv1,(byte)myapp.tv2,(byte)myapp.tv3,(byte)myapp.tv4,(byte)myapp.tv5, (byte)time, 0};
			}
		}else{
			 msg=myapp.getSendMSG_forserver(new byte[]{ -86, 85, myapp.myaddress, (byte)li.getId(),0,0 , 8, -90,(byte)myapp.tv1,(byte)myapp.tv2,(byte)myapp.tv3,(byte)myapp.tv4,(byte)myapp.tv5,(byte)time, (byte) type});
			if(type==3){  //3的时候是取消延时 此时第15个字节为0
				 msg=myapp.getSendMSG_forserver(new byte[]{ -86, 85, myapp.myaddress, (byte)li.getId(),0,0 , 8, -90,(byte)myapp.tv1,(byte)myapp.tv2,(byte)myapp.tv3,(byte)myapp.tv4,(byte)myapp.tv5, (byte)time, 0});
			}			
		}
		
		myapp.msg_case=myapp.MSG_ACTIVITY_DIVICE_HANDLE;
		myapp.sendSocket(msg);
	}
	/**
	 * Must run after the handler exists, because the slider is given the handler to post its
	 * actions to; util, which those actions use, is also created here.
	 */
	private void init() {
		delay=(SeekBarDelay) findViewById(R.id.delay);
		delay.CPinitView(this,handler);
		
		btn_on=(Button) findViewById(R.id.btn_open);
		btn_off=(Button) findViewById(R.id.btn_close);
		
		btn_on.setOnClickListener(this);
		btn_off.setOnClickListener(this);
		
		mst=new ModeSendTcp((MyApplication) getApplication());
		util=new String_to_TimeUtil();
	}
	public void closeme(View v){
		finish();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_open:        //普通开灯
			li.setIsopen(true);
			// The local state is set first, so the send reads the new value.
			mst.sendtcpbylamponoroff(li,li.isIsopen());
			break;
		case R.id.btn_close:       //普通关灯
			li.setIsopen(false);
			mst.sendtcpbylamponoroff(li,li.isIsopen());
			break;
		}
	}
	@Override
	protected void onStop() {
		super.onStop();
		// Computed before the timer is cancelled below, because cancelling clears the check; it is
		// true only when a countdown had minutes left.
		delaystopped=timer!=null && delaytime_for_timer>0;
		//如果还在计时就停止，并记录时间 剩余时间 类型值
		if(timer!=null){
			timer.cancel();
			timer=null;
			timertask=null;
			savedelaytime(delaytime_for_timer,delaytype);
		}
		
	}
	/**
	 * Stores remaining minutes, stop time and direction in the shared lamp item, then persists the
	 * whole lamp list so the values outlive the activity.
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
		//回到界面时 onStop停下的计时从保存的剩余时间继续
		if(delaystopped){
			// Restarts with the original total so bar positions stay relative to the same start,
			// then overrides the remaining count with the saved one. For example, a 10-minute
			// delay stopped with 4 left resumes at 4, and its next tick draws 7 elapsed minutes a
			// full minute after restart.
			starttimmer(delaytimeTotal,"开".equals(delaytype)?1:0,delayx);
			delaytime_for_timer=li.delaytime;
		}
	}
	@Override
	protected void onDestroy() {
		unregisterReceiver(myreciever);
		if(dialog!=null && dialog.isShowing()){
			dialog.dismiss();
		}
		super.onDestroy();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	//刷表
	private void getList() {
			myapp.getList(true);
	}
		
	//progressdialog显示
	private void showdialog(Handler handler,int timeout) {
			//显示加载框
			if(dialog!=null && dialog.isShowing())
				dialog.dismiss();
			dialog=new ProgressDialog(this,0);
			dialog.setTitle("正在解析");
			dialog.setMessage("正在获取最新数据....");
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
				@Override
				public void onDismiss(DialogInterface dialog) {
					
				}
				
			});
			dialog.show();
			
			handler.postDelayed(new Runnable(){
				@Override
				public void run() {
					Message msg=handler.obtainMessage();
					msg.what=4;
					handler.sendMessage(msg);
				}
				
			}, timeout);
		}
	
	class myReciever extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String action=intent.getAction();
			if(action.equals("ixvemex.activity.Activity_Handle_Broadcast")){
				String str=intent.getStringExtra("详细操作");
				if(str!=null && str.equals("成功")){
					// A success reply advances tv5, the last version value in the delay frames,
					// and passes all five values to setTableVersion.
					myapp.tv5=myapp.tv5+1;
					myapp.setTableVersion(myapp.tv1, myapp.tv2, myapp.tv3, myapp.tv4, myapp.tv5);
				}else if(str!=null && str.equals("刷表")){ //刷表 说明activitty内要刷新
					Message msg=handler.obtainMessage();
					msg.what=2;
					msg.sendToTarget();
				}
			}else if(action.equals("ixvemex.Myapplication.GETLIST_SUCCESS")){  //解析成功
				Message msg=handler.obtainMessage();
				msg.what=3;
				msg.sendToTarget();
			}
		}
		
	}

}
