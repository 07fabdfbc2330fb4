/*
 * Runs the control screen for one lamp, taken from myapp.controllamp, with a colour wheel, a
 * brightness slider, a delay slider, a white/colour toggle and on/off buttons. The custom views
 * post Messages to the shared handler, and arg2 tells them apart: 1000 is brightness, 2000 is
 * delay and 3000 is colour. The handler turns each one into a byte frame that MyApplication sends,
 * wrapped by getSendMSG_forserver when isLong_range_control is set. A delay starts a per-minute
 * Timer whose ticks come back through the handler to move the slider and update the lamp, which is
 * saved through DataSPUtil. A broadcast receiver bumps the table version or starts a list refresh
 * that closes the screen when it succeeds.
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

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class Lamp4Activity extends BaseActivity implements View.OnClickListener{
	
	//色轮
	ColorPickerView colordisk;
	
	//屏幕宽度
	int mWidth;
	SeekBarForLight light;
	
	MyApplication myapp;
	
	DataSPUtil dsp;
	
	LampItem li;
	
	//延时
	SeekBarDelay delay;
	
	/**
	 * Slider length in pixels for one minute of delay, set in onCreate and used to move the delay
	 * thumb on each timer tick.
	 */
	float length_close_onepiece;
		
	TextView tv_color;
	
	
	//灯的模式
	TextView btn_type;
	TextView tv_type;

	
	/**
	 * True while white mode is shown and the wheel is hidden. The type button reads it to decide
	 * which way to switch.
	 */
	boolean isshowColorBar=false;
	
	//延时的时间(分钟)总时长
	int delaytimeTotal;
	
	String_to_TimeUtil util;
	
	
	//闭路远程
	private ModeSendTcp mst;
	private Button btn_open;
	private Button btn_close;

	
	private int mywidth;
	private float x;
	private int time;
	
	
	//计时的任务
	TimerTask timertask;;
	/**
	 * Holds at most one countdown: starttimmer cancels any running Timer before it makes a new
	 * one.
	 */
	Timer timer;
	//当前灯的延时状态操作开 还是 关
	String delaytype;
	
	
	
	//延时时间
	int delaytime_for_timer;
	//W的比例值
	private int w_record = -200;
	
	/**
	 * Stays 0 until onCreate reads the lamp; afterwards it holds lightWight or lightColor, and
	 * onStop writes it back to the lamp.
	 */
	private int lightType = 0;
	//白光
	private int lightWight = 1000;
	//彩光
	private int lightColor = 2000;
	
	private int i = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lamp4);
		// The receiver posts through handler, which is assigned a few lines below.
		myreciever = new myReciever();
		IntentFilter filter = new IntentFilter();
		filter.addAction("ixvemex.activity.Activity_Handle_Broadcast");
		filter.addAction("ixvemex.Myapplication.GETLIST_SUCCESS");
		registerLocalReceiver(myreciever, filter);
		myapp = (MyApplication) getApplication();
		li = myapp.controllamp;
		dsp = new DataSPUtil(this);
		
		mWidth = myapp.getDisplayWidth() ;
		
		//延时滑块的最小单位移动时的长度--
		length_close_onepiece = (mWidth/2F-mWidth/10F)/125F;

		// Dispatches by what: 2 starts a list refresh, 3 means the list arrived and 4 is the
		// refresh timeout. Any other message is first checked for a timer code in arg1 and then
		// for a view message in arg2. Timer ticks leave arg2 at 0, so they fall through the arg2
		// checks.
		handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				if(msg.what ==2 )
				{
					//刷表
					getList();
					// The dialog also schedules a what = 4 message 5000 ms later as the timeout
					// check.
					showdialog(handler, 5000);
					
				}
				else if(msg.what == 3)
				{
					//获取控制信息成功
					if(dialog!=null && dialog.isShowing())
					{
						dialog.dismiss();
					}
					// Clearing the flag makes the pending what = 4 timeout message do nothing.
					myapp.isConnectTimeOut = false;
					Toast.makeText(Lamp4Activity.this, "数据更新完毕", Toast.LENGTH_LONG).show();
					// A successful refresh closes the screen, so the next open reads the updated
					// lamp.
					finish();
				}
				else if(msg.what == 4)
				{
					//获取控制信息超时
					if(myapp.isConnectTimeOut)
					{
						//超时
						if(dialog!=null && dialog.isShowing())
						{
							dialog.dismiss();
							Toast.makeText(Lamp4Activity.this, "获取数据超时请重试", Toast.LENGTH_LONG).show();
						}

					}
				}
				else
				{
					// The delay-off countdown has ended: stop the Timer, put the slider back in
					// the middle with a blue cancel label, mark the lamp off and save myapp.arrli.
					if(msg.arg1 == -20000)
					{
						if (timer != null) timer.cancel();
						timer = null;
						timertask = null;
						Log.i("timer", "计时完毕");
						delay.setRsetView(mWidth/2F ,"取消", Color.BLUE);
						li.setIsopen(false);
						dsp.setarrlifronsp(myapp.arrli);
						
					}
					else if(msg.arg1 == -10000)
					{
						Log.i("timer", "计时中更新ui");
						Log.i("timerr","设置的延时时间是  ="+delaytime_for_timer);
						// The thumb moves right by one step per elapsed minute from where it
						// started. Example: a 30-minute delay started at x = 700; after 5 ticks 25
						// minutes are left, so x = 700 + 5 * 3.456 = 717.28.
						delay.setRsetView((Float)msg.obj+ (delaytimeTotal-delaytime_for_timer)*length_close_onepiece,time_to_string(delaytime_for_timer,false),Color.RED);
					}
					else if(msg.arg1 == -40000)
					{
						// The delay-on countdown has ended: same clean-up as delay-off, but the
						// lamp is marked on.
						if (timer != null) timer.cancel();
						timer = null;
						timertask = null;
						Log.i("timer", "延时开计时完毕");
						delay.setRsetView(mWidth/2F ,"取消",Color.BLUE);
						li.setIsopen(true);
						dsp.setarrlifronsp(myapp.arrli);
					}
					else if(msg.arg1 == -30000)
					{
						Log.i("timer", "计时中更新ui");
						Log.i("timerr","设置的延时时间是  ="+delaytime_for_timer);
						// A delay-on countdown moves the thumb left instead, and the label is
						// green.
						delay.setRsetView((Float)msg.obj- (delaytimeTotal-delaytime_for_timer)*length_close_onepiece,time_to_string(delaytime_for_timer,true),Color.GREEN);
					}
					
					int arg2 = msg.arg2;
					if(arg2==2000)//延时滑块消息
					{		
						// arg1 is 0 for delay off, 1 for delay on and 3 for cancel. obj is an
						// array holding the time label String and the thumb x as a Float.
						int type = msg.arg1;
						
						Object obj[]=(Object[])msg.obj;
						
						String msgString = (String)obj[0];
						float x = (Float)obj[1];
						Log.i("lamp4","msgString ="+msgString+" x="+x);
						int time;
						switch (type) {
						case 0:
							// Turns the slider label into minutes; sendtcpdelay sends that value
							// in the frame and starttimmer counts it down.
							time=util.StringTotime(msgString);
							sendtcpdelay(time, 0);
							starttimmer(time,0,x);
							break;
						case 1:
							time=util.StringTotime(msgString);
							sendtcpdelay(time, 1);
							starttimmer(time,1,x);
							
							break;
						// Cancel sends 0 minutes and stops the countdown. The slider is not
						// redrawn here.
						case 3://取消
							time=0;
							sendtcpdelay(time, 3);
							if(timer!=null)
							{
								timer.cancel();
								timer=null;
								timertask=null;
									
							}
							
							break;
							
						default:
							break;
						}
						 
					}
					else if(arg2 == 1000)
					{
						// The slider sends text such as "75%", which sendtcpforlight parses.
						String light_percent =(String)msg.obj; 
						Log.i("info", "亮度  "+light_percent);
						sendtcpforlight(light_percent);
						
					
					}
					else if(arg2==3000)
					{
						// The wheel sends a list of red, green and blue in that order.
						ArrayList<Integer> color_int = (ArrayList<Integer>)msg.obj;
						int red = color_int.get(0);
						int green = color_int.get(1);
						int blue = color_int.get(2);
						Log.i("info", "红色值： "+red+"   绿色值 :  "+green +"    蓝色值   ："+blue);
						sendtcpcolor(red, green, blue);
					}
			
				}

			}

		

		};
		init();
		// A lamp with no saved type (0) is treated as colour. Both branches send the mode frame
		// every time the screen opens.
		lightType = li.getLightType();
		if(lightType ==0)
		{
			lightType = lightColor;
		}
		Log.i("lighttype", lightType+"");
		if(lightType ==lightWight)//白光
		{
			tv_color.setVisibility(View.GONE);
			colordisk.setVisibility(View.GONE);
			tv_type.setText("-白光");
			isshowColorBar = true;
			
			sendtcpfortypechange(lightWight);	

		}
		else if(lightType ==lightColor)//彩光
		{
			colordisk.setVisibility(View.VISIBLE);
			tv_type.setText("-彩光");
			tv_color.setVisibility(View.VISIBLE);
			isshowColorBar = false;
			
			sendtcpfortypechange(lightColor);
		}
	}
	
	/**
	 * Builds a 14-byte mode frame: table version tv1..tv5 in bytes 8..12 and the mode value in
	 * byte 13, with bytes 4 and 5 left 0. It sends 0x33 for colour and 0x32 for white; any other
	 * type leaves byte 13 at 0. In remote mode the same 14 bytes go through getSendMSG_forserver.
	 */
	private void sendtcpfortypechange(int type)
	{
		int state = 0;
		if(type == lightColor)
		{
			state = 0x33;
		}
		else if(type == lightWight)
		{
			state= 0x32;
		}
		
		byte msg []={};
		if(!myapp.isLong_range_control)//没有远程
		{
			msg = new byte[14];
			msg[0] = (byte) 0xaa;
			msg[1] = (byte) 0x55;
			msg[2] = myapp.myaddress;
			msg[3] = (byte)li.getId();
			msg[6] = 0x07;
			msg[7] = (byte) 0xa4;
			
			msg[8] = (byte) myapp.tv1;
			msg[9] = (byte) myapp.tv2;
			msg[10] = (byte) myapp.tv3;
			msg[11] = (byte) myapp.tv4;
			msg[12] = (byte) myapp.tv5;
			msg[13] = (byte) state;

		}
		else
		{
			msg = myapp.getSendMSG_forserver(new byte[]{(byte) 0xaa,0x55,myapp.myaddress, (byte)li.getId()
					,0,0,0x07,(byte)0xa4,(byte) myapp.tv1,(byte) myapp.tv2,(byte) myapp.tv3,(byte) myapp.tv4,(byte) myapp.tv5,(byte) state});
		}
		// Sets msg_case to MSG_ACTIVITY_DIVICE_HANDLE before the frame is sent.
		myapp.msg_case = myapp.MSG_ACTIVITY_DIVICE_HANDLE;
		myapp.sendSocket(msg);
	}
	

	/**
	 * Reduces the colour to tenths and then to a wheel step w. When getW returns -100 (three
	 * nonzero channels or black), nothing is sent. Otherwise it builds a 21-byte frame with byte
	 * 13 = 0x02 and r, g, b, w in bytes 15..18, with bytes 14, 19 and 20 left 0. It goes out
	 * through sendMsgForLightOrDelay, not sendSocket.
	 */
	protected void sendtcpcolor(int r, int g, int b) {
		//转换颜色
		
		int[] formatecolor = formatecolor(r, g, b);
		
		
		int w = getW(formatecolor, r, g, b);
		
		Log.i("w", w+"");
		
		if(w!=-100)
		{
			//拿到w的值
		
			//发送颜色值和w的值
			byte[] msg= {};
			if(!myapp.isLong_range_control)//没有远程
			{
				msg = new byte[21];
				msg[0] = (byte) 0xaa;
				msg[1] = (byte) 0x55;
				msg[2] = myapp.myaddress;
				msg[3] = (byte)li.getId();
				msg[6] = 0x0e;
				msg[7] = (byte) 0xa3;
				
				msg[8] = (byte) myapp.tv1;
				msg[9] = (byte) myapp.tv2;
				msg[10] = (byte) myapp.tv3;
				msg[11] = (byte) myapp.tv4;
				msg[12] = (byte) myapp.tv5;
				msg[13] = (byte) 0x02;
				
				msg[15] = (byte) r;
				msg[16] = (byte) g;
				msg[17] = (byte) b;
				msg[18] = (byte) w;
					
	
			}
			else
			{
				//发送颜色值和w的值
				msg = myapp.getSendMSG_forserver(new byte[]{(byte) 0xaa,// 远程
						0x55, myapp.myaddress,
						(byte) li.getId(), 0x00, 0x00, 0x0e, (byte) 0xa3,
						(byte) myapp.tv1,(byte) myapp.tv2,(byte) myapp.tv3,(byte) myapp.tv4,(byte)myapp.tv5,
						0x02,0x00, (byte) r,
						(byte) g, (byte) b, (byte) w, 0x00, 0x00 });

			}
			
			myapp.msg_case = myapp.MSG_ACTIVITY_DIVICE_HANDLE;
			myapp.sendMsgForLightOrDelay(msg);
			
		}
		
	
		
	}
	
	
	
	/**
	 * Maps the tenths to a step from 0 to 31 around the wheel. Red to green is 1..9, green is 10
	 * or 11, green to blue is 12..20, blue is 21 or 22, blue to red is 23..31, and red is 0 or 31.
	 * Any split not listed, such as {0,0,0}, returns -100. Each listed middle step also stores
	 * w_record.
	 */
	private int getW(int[] formatecolor, int r, int g, int b) {
		int w = -100;
		
		int red = formatecolor[0];
		int green = formatecolor[1];
		int blue = formatecolor[2];
		//判断w的值
		
		
		if(red ==10 && green == 0 && blue ==0)
		{		
			// Pure red takes the end of the wheel nearest the last middle step. Example: after
			// step 9 (red-green side) it gives 0; after step 23 or with nothing stored it gives
			// 31.
			if(w_record!=-200 && w_record < 16 )
			{
				w =  0;
			}
			else
			{
				w=  31;
			}
		}
		else if(red ==0 && green == 10 && blue ==0)
		{
			// Green shares of 10 come from the b == 0 path with a tiny red, or from the r == 0
			// path. Example: r = 3, g = 250, b = 0 gives {0,10,0} with r > 0, so step 10; with r =
			// 0 the ratio is 0, so step 11.
			if((float)r/(r+g)>0)
			{		
				w=  10;
			}
			else
			{
				w=  11;
			}
	
		}
		else if(red ==0 && green == 0 && blue ==10)
		{
			// A green share above 0 gives step 21. Pure blue goes through the r == 0 path with g =
			// 0, so the ratio is 0 and the step is 22.
			if((float)g/(b+g)>0)
			{
				w=  21;
			}
			else
			{
				w=  22;
			}
	
		}
		else if(red == 9 && green == 1 && blue ==0)
		{
			w=  1;
			w_record = 1;
		}
		else if(red == 8 && green == 2 && blue ==0)
		{
			w=  2;
			w_record = 2;

		}
		else if(red == 7 && green == 3 && blue ==0)
		{
			w=  3;
			w_record = 3;

		}
		else if(red == 6 && green == 4 && blue ==0)
		{
			w=  4;
			w_record = 4;

		}
		else if(red == 5 && green == 5 && blue ==0)
		{
			w=  5;
			w_record = 5;

		}
		else if(red == 4 && green == 6 && blue ==0)
		{
			w=  6;
			w_record = 6;

		}
		else if(red == 3 && green == 7 && blue ==0)
		{
			w=  7;
			w_record = 7;

		}
		else if(red == 2 && green == 8 && blue ==0)
		{
			w=  8;
			w_record = 8;

		}
		else if(red == 1 && green == 9 && blue ==0)
		{
			w=  9;
			w_record = 9;

		}
		else if(red == 0 && green == 9 && blue ==1)
		{
			w=  12;
			w_record = 12;

		}
		else if(red ==0 && green == 8 && blue ==2)
		{
			w=  13;
			w_record = 13;

		}
		else if(red == 0 && green == 7 && blue ==3)
		{
			w=  14;
			w_record = 14;

		}
		else if(red == 0 && green == 6 && blue ==4)
		{
			w=  15;
			w_record = 15;

		}
		else if(red ==0 && green == 5 && blue ==5)
		{
			w=  16;
			w_record = 16;

		}
		else if(red ==0 && green == 4 && blue ==6)
		{
			w=  17;
			w_record = 17;

		}
		else if(red ==0 && green == 3 && blue ==7)
		{
			w=  18;
			w_record = 18;

		}
		else if(red == 0 && green == 2 && blue ==8)
		{
			w=  19;
			w_record = 19;

		}
		else if(red == 0 && green == 1 && blue ==9)
		{
			w=  20;
			w_record = 20;

		}
		else if(red == 1 && green == 0 && blue ==9)
		{
			w=  23;
			w_record = 23;

		}
		else if(red == 2 && green == 0 && blue ==8)
		{
			w=  24;
			w_record = 24;

		}
		else if(red == 3 && green == 0 && blue ==7)
		{
			w=  25;
			w_record = 25;

		}
		else if(red == 4 && green == 0 && blue ==6)
		{
			w=  26;
			w_record = 26;

		}
		else if(red == 5 && green == 0 && blue ==5)
		{
			w=  27;
			w_record = 27;

		}
		else if(red ==6 && green == 0 && blue ==4)
		{
			w=  28;
			w_record = 28;

		}
		else if(red == 7 && green == 0 && blue ==3)
		{
			w=  29;
			w_record = 29;

		}
		else if(red == 8 && green == 0 && blue ==2)
		{
			w=  30;
			w_record = 30;

		}
		else if(red ==9 && green == 0 && blue ==1)
		{
			w=  31;
			w_record = 31;

		}
		return w;
		
	}

	/**
	 * Splits the colour into tenths shared by its two nonzero channels, ordered red, green, blue.
	 * If all three channels are nonzero, the result stays {0,0,0}. All zero gives 0/0 = NaN, which
	 * Math.round turns into 0, so the result is {0,0,0} too. The second share is at most ten minus
	 * the first, so a split on a half tenth (25/75) still sums to ten.
	 */
	private int[] formatecolor(int r, int g, int b) {
		Log.i("info", "R+  "+r+"   G+  "+g+"  B+  "+b);
		int shares[]=new int [3];//0  红色 ，1绿色 ，2蓝色
		if(r ==0)
		{
			shares[0]=0;
			float green_share=(float)g/(g+b);
			Log.i("aaaa", "四舍五入前gg="+green_share);
			// Example: g = 200, b = 55 gives 200/255 = 0.784, then round(78.4) = 78, 78/10 = 7.8
			// and round to 8. Blue gives 0.216, then 22, 2.2 and 2, so the result is {0,8,2} and
			// getW returns 13.
			green_share=(float)Math.round(green_share*100)/10;
			Log.i("aaaa", "小数gg="+green_share);
			green_share=Math.round(green_share);
			Log.i("aaaa", "四舍五入gg="+green_share);
			shares[1]=(int)green_share;
			Log.i("aaaa", "int gg"+green_share);
			
			float blue_share=(float)b/(g+b);
			blue_share=(float)Math.round(blue_share*100)/10;
			Log.i("aaaa", "xiao数b"+blue_share);
			blue_share=Math.round(blue_share);
			Log.i("aaaa", "数b"+blue_share);
			shares[2]=Math.min((int)blue_share,10-shares[1]);
			Log.i("aaaa", "int b"+blue_share);
			
		}
		else if(g==0)
		{
			shares[1]=0;
			float red_share=(float)r/(r+b);
			red_share=(float)Math.round(red_share*100)/10;
			Log.i("aaaa", "小数rr="+red_share);
			red_share=Math.round(red_share);
			Log.i("aaaa", "四舍五入rr="+red_share);
			shares[0]=(int)red_share;
			Log.i("aaaa", "int rr"+red_share);
			
			float blue_share=(float)b/(r+b);
			blue_share=(float)Math.round(blue_share*100)/10;
			Log.i("aaaa", "xiao数b"+blue_share);
			blue_share=Math.round(blue_share);
			Log.i("aaaa", "数b"+blue_share);
			shares[2]=Math.min((int)blue_share,10-shares[0]);
			Log.i("aaaa", "int b"+blue_share);
		}
		else if(b==0)
		{
			shares[2]=0;
			float red_share=(float)r/(r+g);
			// Same rounding, written another way: 0.25 becomes 25, and round(2.5)=3. A 25/75 split
			// would give {3,8,0}; the second share takes what the first leaves, so {3,7,0}.
			red_share=Math.round(red_share*100);
			red_share=Math.round(red_share/10);
			shares[0]=(int)red_share;
			
			float green_share=(float)g/(r+g);
			green_share=Math.round(green_share*100);
			green_share=Math.round(green_share/10);
			shares[1]=Math.min((int)green_share,10-shares[0]);	
		}
		return shares;
	}

	/**
	 * Must run after handler is assigned, because each custom view keeps the handler it is given
	 * here and posts its changes to it.
	 */
	private void init()
	{
		dsp=new DataSPUtil(this);
		mst = new ModeSendTcp(myapp);
		
		//闭路
		btn_open = (Button) findViewById(R.id.btn_open);
		btn_close = (Button) findViewById(R.id.btn_close);
		btn_open.setOnClickListener(this);
		btn_close.setOnClickListener(this);
		
		util=new String_to_TimeUtil();
		colordisk=(ColorPickerView) findViewById(R.id.colorDisk);
		colordisk.CPinitView(this,handler);
		
		delay=(SeekBarDelay) findViewById(R.id.delay);
		delay.CPinitView(this,handler);
		
		light=(SeekBarForLight) findViewById(R.id.seekbar_light);
		light.CPinitView(this,handler);
		
		tv_color=(TextView) findViewById(R.id.tv_color);
		tv_type = (TextView) findViewById(R.id.tv_tpye);
		btn_type = (TextView) findViewById(R.id.btn_tpye);
		// Switching to colour shows the wheel and resets it to red; switching to white hides it.
		// Each switch sends the mode frame right away; onStop saves the type.
		btn_type.setOnClickListener(new View.OnClickListener()  {
			
			@Override
			public void onClick(View v) {
				//点击后就替换颜色盘
				if (isshowColorBar) {
							
					colordisk.setVisibility(View.VISIBLE);
					tv_type.setText("-彩光");
					tv_color.setVisibility(View.VISIBLE);
					isshowColorBar = false;
					lightType=lightColor;
					sendtcpfortypechange(lightType);
					colordisk.setcolor(Color.RED);
					
				} else {
					
					tv_color.setVisibility(View.GONE);
					colordisk.setVisibility(View.GONE);
					tv_type.setText("-白光");
					isshowColorBar = true;
					
					lightType = lightWight;
					sendtcpfortypechange(lightType);
				}
			
			}
		});

		
	}

	
	public void closeme(View v)
	{
		finish();
	}
	
	
	/**
	 * Builds a 15-byte delay frame: minutes in byte 13 and the delay type in byte 14. Only the low
	 * 8 bits of time are sent. For cancel (type 3) the frame is built again with byte 14 left at
	 * 0, locally and remotely.
	 */
	protected void sendtcpdelay(int time,int type) 
	{
		Log.i("delay", "延迟时间是 ="+time+"    延迟类型的="+type);
		
		byte [] msg={};
		if(!myapp.isLong_range_control)//没有远程
		{
			msg = new byte[15];
			msg[0] = (byte) 0xaa;
			msg[1] = (byte) 0x55;
			msg[2] = myapp.myaddress;
			msg[3] = (byte)li.getId();
			msg[6] = 0x08;
			msg[7] = (byte) 0xa6;
			
			msg[8] = (byte) myapp.tv1;
			msg[9] = (byte) myapp.tv2;
			msg[10] = (byte) myapp.tv3;
			msg[11] = (byte) myapp.tv4;
			msg[12] = (byte) myapp.tv5;
			msg[13] = (byte) time;
			msg[14] = (byte) type;
			
			if(type == 3)
			{
				msg = new byte[15];
				msg[0] = (byte) 0xaa;
				msg[1] = (byte) 0x55;
				msg[2] = myapp.myaddress;
				msg[3] = (byte)li.getId();
				msg[6] = 0x08;
				msg[7] = (byte) 0xa6;
				
				msg[8] = (byte) myapp.tv1;
				msg[9] = (byte) myapp.tv2;
				msg[10] = (byte) myapp.tv3;
				msg[11] = (byte) myapp.tv4;
				msg[12] = (byte) myapp.tv5;
				msg[13] = (byte) time;
				
			}
		}
		else
		{
			msg = myapp.getSendMSG_forserver(new byte[]{(byte) 0xaa,0x55,myapp.myaddress, (byte)li.getId()
					,0,0,0x08,(byte)0xa6,(byte) myapp.tv1,(byte) myapp.tv2,(byte) myapp.tv3,(byte) myapp.tv4,(byte) myapp.tv5,(byte) time,(byte) type});
			if(type == 3)
			{
				msg = myapp.getSendMSG_forserver(new byte[]{(byte) 0xaa,0x55,myapp.myaddress, (byte)li.getId()
						,0,0,0x08,(byte)0xa6,(byte) myapp.tv1,(byte) myapp.tv2,(byte) myapp.tv3,(byte) myapp.tv4,(byte) myapp.tv5,(byte) time,0});
			}
		}
		myapp.msg_case = myapp.MSG_ACTIVITY_DIVICE_HANDLE;
		myapp.sendSocket(msg);

	}

	/**
	 * Writes the current mode into the lamp item, but only when it is one of the two known values,
	 * then saves myapp.arrli through dsp.
	 */
	@Override
	protected void onStop()
	{
		super.onStop();
		
		//保存灯的类型
		if(lightType==lightColor)
		{
			li.setLightType(lightColor);
		}
		else if(lightType==lightWight)
		{
			li.setLightType(lightWight);
		}
		
		dsp.setarrlifronsp(myapp.arrli);
	}

	//光亮度
	protected void sendtcpforlight(String percent) {
		int percent_sub = Integer.valueOf(percent.substring(0, percent.indexOf("%")));
	
		byte[] msg={};
		if(!myapp.isLong_range_control)//没有远程
		{
			 msg = new byte[21];
			msg[0] = (byte) 0xaa;
			msg[1] = (byte) 0x55;
			msg[2] = myapp.myaddress;
			msg[3] = (byte)li.getId();
			msg[6] = 0x0e;
			msg[7] = (byte) 0xa3;
			
			msg[8] = (byte) myapp.tv1;
			msg[9] = (byte) myapp.tv2;
			msg[10] = (byte) myapp.tv3;
			msg[11] = (byte) myapp.tv4;
			msg[12] = (byte) myapp.tv5;
			msg[13] = (byte) 0x01;
			
			msg[14] = (byte) percent_sub;
		}
		else
		{
			msg = myapp.getSendMSG_forserver(new byte[]{(byte) 0xaa,0x55,myapp.myaddress, (byte)li.getId(),0,0,0x0e,(byte)0xa3,
								(byte) myapp.tv1,(byte) myapp.tv2,(byte) myapp.tv3,(byte) myapp.tv4,(byte) myapp.tv5,
								0x01,(byte) percent_sub,0,0,0,0,0,0});
		}
		
		myapp.sendMsgForLightOrDelay(msg);
	
		
	}

	//闭路控制的点击事件
	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
		case R.id.btn_open://开灯
			li.setIsopen(true);
			mst.sendtcpbylamponoroff(li, true);
			break;
		case R.id.btn_close://关灯
			li.setIsopen(false);
			mst.sendtcpbylamponoroff(li, false);
			break;
		}
		
	}
	

	/**
	 * Resets both counters to the full delay, then replaces any running Timer with a daemon Timer.
	 * Its first tick comes after one minute and it repeats every minute. Each tick counts down one
	 * minute and posts to the handler, since the views may only change on the main thread. Delay
	 * off posts -10000 on ticks and -20000 at zero; delay on posts -30000 and -40000. Example: a
	 * 1-minute delay ends on its first tick.
	 */
	protected void starttimmer(int time,int type,final float currentx) 
	{
		Log.i("timer", time+"");
		delaytime_for_timer = time;
		delaytimeTotal=time;
		if(type == 0)
		{
			//延迟关
			delaytype = "关";
			if(timer != null)
			{
				timer.cancel();
				timer = null;
			}
			if(timertask!= null)
			{
				timertask =null;
			}
			timer = new Timer(true);
			timertask = new TimerTask() {

				@Override
				public void run() 
				{
					Message msg = handler.obtainMessage();
					delaytime_for_timer--;
					if(delaytime_for_timer == 0)
					{
						msg.arg1 = -20000;//结束了
						// currentx is the thumb x from when the delay started, captured so that
						// every tick redraws from the same base.
						msg.obj = currentx;
						//发送灯的状态改变
						msg.sendToTarget();
					}
					else
					{
						msg.arg1 = -10000;//计时中
						msg.obj = currentx;
						//不发送只跟新滑块UI
						msg.sendToTarget();
					}
					
				}
			};
			timer.schedule(timertask, 60*1000,60*1000);
			Log.i("timer", "timer延时关闭 ---开始执行");
		}
		else if(type ==1)
		{
			//延迟开
			delaytype = "开";
			if(timer != null)
			{
				timer.cancel();
				timer = null;
			}
			if(timertask!= null)
			{
				timertask =null;
			}
			timer = new Timer(true);
			timertask = new TimerTask() {

				@Override
				public void run() {
					Message msg = handler.obtainMessage();
					delaytime_for_timer--;

					if(delaytime_for_timer == 0)
					{
						msg.arg1 = -40000;//结束了
						msg.obj = currentx;
						//发送灯的状态改变
						msg.sendToTarget();
					}
					else
					{
						msg.arg1 = -30000;//计时中
						msg.obj = currentx;
						//不发送只跟新滑块UI
						msg.sendToTarget();
					}
					
				}
			};
			timer.schedule(timertask, 60*1000,60*1000);
			Log.i("timer", "timer延时开 ---开始执行");
		}
	
		
	}

	//延迟
	protected String time_to_string(int time,boolean isOpen)
	{
		String time_string = "";
		if(isOpen)
		{
			//延迟开
			if(time < 60)
			{
				if(time < 10)
				{
					time_string = "0:0"+ time;
				}
				else if(time >= 10)
				{ 
					time_string = "0:"+ time;
				}
			}
			else if(time >= 60)
			{
				if(time == 60)
				{
					time_string = "1:00";
				}
				else if(time - 60 < 10)
				{
					time_string = "1:0"+ (time - 60);
				}
				else if(time - 60 >= 10)
				{ 
					if(time == 120)
					{
						time_string = "2:00";
					}
					else
					{
						time_string = "1:"+ (time - 60);
					}
				}
			}} 
		else//延迟关
		{
			if(time < 60)
			{
				if(time < 10)
				{
					time_string = "0:0"+ time;
				}
				else if(time >= 10)
				{ 
					time_string = "0:"+ time;
				}
			}
			else if(time >= 60)
			{
				if(time == 60)
				{
					time_string = "1:00";
				}
				else if(time - 60 < 10)
				{
					time_string = "1:0"+ (time - 60);
				}
				else if(time - 60 >= 10)
				{ 
					if(time == 120)
					{
						time_string = "2:00";
					}
					else
					{
						time_string = "1:"+ (time - 60);
					}
				}
			}		
		}
		return time_string;
	}
	@Override
	protected void onStart() 
	{
		super.onStart();
	}
	/**
	 * Dismisses a dialog that is still showing before the activity goes away, so its window is not
	 * left attached.
	 */
	@Override
	protected void onDestroy() 
	{

		
		// Paired with the registerReceiver call in onCreate.
		unregisterReceiver(myreciever);
		
		//当灭有结束对话框时
		if(dialog != null && dialog.isShowing())
		{
			dialog.dismiss();
		}
		
		super.onDestroy();

	}
	/**
	 * Asks the application for a fresh list; success comes back as the GETLIST_SUCCESS broadcast,
	 * which becomes what = 3.
	 */
	private void getList() 
	{
		myapp.getList(true);
	}
	/**
	 * Shared by showdialog, the handler's what = 3 and what = 4 branches, and onDestroy.
	 */
	ProgressDialog dialog;
	Handler handler;
	/**
	 * Shows a progress dialog that Back can close but a touch outside cannot. After timeout ms it
	 * posts what = 4 to the activity's handler field. That branch dismisses the dialog only if
	 * myapp.isConnectTimeOut is still true.
	 */
	private void showdialog(Handler handler,int timeout)
	{
		dialog = new ProgressDialog(this,0);
		dialog.setTitle("正在解析");
		dialog.setMessage("正在获取最新数据....");
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) 
			{
			}
		});
		dialog.show();
		//超时检测
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() 
			{
				
				Message msg = Lamp4Activity.this.handler.obtainMessage();
				msg.what = 4;
				Lamp4Activity.this.handler.sendMessage(msg);
			}
		},timeout);
	}
	
	
	
	myReciever myreciever;
	/**
	 * A "成功" extra means a command went through: tv5 goes up by one and the version is stored, so
	 * the next frames carry the new value in byte 12. A "刷表" extra starts a refresh. The
	 * list-success action ends the refresh.
	 */
	class myReciever extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equals("ixvemex.activity.Activity_Handle_Broadcast"))
			{
				
				String str = intent.getStringExtra("详细操作");
				if(str!=null && str.equals("成功"))
				{
					//tv5自加一 更新tv5
					myapp.tv5 = myapp.tv5+1;
					myapp.setTableVersion(myapp.tv1, myapp.tv2, myapp.tv3, myapp.tv4, myapp.tv5);
					
				}
				else
				{
					if(str!=null && str.equals("刷表"))
					{
						Message msg = handler.obtainMessage();
						msg.what = 2;
						msg.sendToTarget();
						
					}
				}
				
			}
			else if(action.equals("ixvemex.Myapplication.GETLIST_SUCCESS"))
			{
				
				//发送更新成功的消息
				Message msg = handler.obtainMessage();
				msg.what = 3;
				msg.sendToTarget();
			}
	
		}
		
	}
}
