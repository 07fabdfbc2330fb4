/*
 * Screen whose buttons step a mode, speed, direction and temperature setting, show them in a
 * read-only list, and send each change as a 14-byte frame over the application's socket. Each
 * button case updates a field, pushes it to the adapter, then calls sendairtcp with a button code.
 * A local broadcast receiver and Handler follow the same refresh flow as Lamp2Activity: a success
 * reply bumps the fifth table version, a refresh request reloads the list behind a dialog with a
 * 5-second timeout check, and list success closes the screen.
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
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.ixvemex.MyApplication;
import com.ixvemex.R;
import com.ixvemex.adapter.Lv_aircondition_adapter;
import com.ixvemex.model.LampItem;
import com.ixvemex.util.ModeSendTcp;

public class Lamp3Activity extends BaseActivity{
	LampItem li;
	ListView lv;
	Lv_aircondition_adapter adapter;
	ImageView iv_hot,iv_cool,iv_nature,iv_dehumidification;
	
	
	myReciever myreciever;
	Handler handler ;
	ProgressDialog dialog;
	ModeSendTcp mst;
	MyApplication myapp;
	
	/**
	 * Starting values handed to the adapter. Mode, speed and direction cycle through 1 to 4, and
	 * degree stays within 5 to 30.
	 */
	private int mode=1;
	private int speed=1;
	private int direction=1;
	private int degree=20;// 20度

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lamp3);
		myreciever = new myReciever();
		IntentFilter filter = new IntentFilter();
		filter.addAction("ixvemex.activity.Activity_Handle_Broadcast");
		filter.addAction("ixvemex.Myapplication.GETLIST_SUCCESS");
		registerLocalReceiver(myreciever, filter);
		
		handler = new Handler(){
			public void handleMessage(android.os.Message msg) {
				if(msg.what==2){
					getList();
					showdialog(handler, 5000);
				}
				else if(msg.what==3){
					if(dialog!=null&&dialog.isShowing())
						dialog.dismiss();
					myapp.isConnectTimeOut = false;
					Toast.makeText(Lamp3Activity.this, "数据更新完毕", Toast.LENGTH_LONG).show();
					finish();
					}
				else if(msg.what==4){
					if(myapp.isConnectTimeOut&&dialog!=null&&dialog.isShowing()){
						dialog.dismiss();
						Toast.makeText(Lamp3Activity.this, "获取数据超时请重试", Toast.LENGTH_LONG).show();
					}
				}
			};
		};
		
		// myapp is assigned after the handler is built. The handler only reads it when a broadcast
		// arrives, which can happen only after onCreate has returned.
		myapp = (MyApplication) getApplication();
		li = myapp.controllamp;
		Log.i("222", "getName="+li.getName()+"  li.getFromroom()"+li.getFromroom()+"  li.getlaptype"+li.getLamptype()+"  li.getStrid"+li.getStrid()+"  li.getTYpe"+li.getType());
		init();
	}
	private void init() {
		mst = new ModeSendTcp(myapp);
		lv = (ListView) findViewById(R.id.lv_aircondition);
		adapter = new Lv_aircondition_adapter(this,mode,speed,direction,degree);
		lv.setAdapter(adapter);
		// The list only displays values: the buttons change them, not taps on the list.
		lv.setEnabled(false);
	}
	public void closeme(View v){
		finish();
	}
	/**
	 * Wrap-around example: pressing mode at 4 makes it 5, which resets to 1. The codes sent are 2
	 * for mode, 4 for direction, 3 for speed, 5 for up, 6 for down and 1 for close.
	 */
	public void commond(View v){
		switch (v.getId()) {
		case R.id.btn_air_mode_change://更改模式
			++mode;
			if(mode>4){mode=1;}
			adapter.setMode(mode);
			adapter.notifyDataSetChanged();
			sendairtcp(2);
			break;
		case R.id.btn_air_direction_change://更改方向
			++direction;
			if(direction>4){direction=1;}
			adapter.setDirection(direction);
			adapter.notifyDataSetChanged();
			sendairtcp(4);
			break;
		case R.id.btn_air_speed_change://更改速度
			++speed;
			if(speed>4){speed=1;}
			adapter.setSpeed(speed);
			adapter.notifyDataSetChanged();
			sendairtcp(3);
			break;
		case R.id.btn_air_degree_sum://更改温度加
			++degree;
			// Degree is clamped, not wrapped: pressing up at 30 still sends code 5 while the shown
			// value stays the same.
			if(degree>30){degree=30;}
			adapter.setDegree(degree);
			adapter.notifyDataSetChanged();
			sendairtcp(5);
			break;
		case R.id.btn_air_close:
			// Close first sends the on/off command with false, then the button-1 frame.
			mst.sendtcpbylamponoroff(li,false);
			sendairtcp(1);
			break;
		case R.id.btn_air_degree_multy://更改温度减
			--degree;
			if(degree<5){degree=5;}
			adapter.setDegree(degree);
			adapter.notifyDataSetChanged();
			sendairtcp(6);
			break;
		default:
			break;
		}
	}
	private void sendairtcp(int btn_id) {
		byte[] msg;
		// Frame: AA 55 header, own address, button code, 3, li.getId() minus 240, 7, command A4,
		// the five table version bytes, 12. For getId() 242 the sixth byte is 2. The setting
		// values are not in the frame, only which button was pressed.
		if(!myapp.isLong_range_control){
			msg =new byte[]{
			(byte) 0xAA,
			(byte) 0x55,
			myapp.myaddress,
			(byte) btn_id,
			(byte) 3,
			(byte) (li.getId() - 240),
			(byte)7,
			(byte)0xA4,
			(byte)myapp.tv1,
			(byte)myapp.tv2,
			(byte)myapp.tv3,
			(byte)myapp.tv4,
			(byte)myapp.tv5,
			(byte)12
			};
		}else{
			// Remote control sends the same bytes wrapped by getSendMSG_forserver.
			msg =myapp.getSendMSG_forserver(new byte[]{
					(byte) 0xAA,
					(byte) 0x55,
					myapp.myaddress,
					(byte) btn_id,
					(byte) 3,
					(byte) (li.getId() - 240),
					(byte)7,
					(byte)0xA4,
					(byte)myapp.tv1,
					(byte)myapp.tv2,
					(byte)myapp.tv3,
					(byte)myapp.tv4,
					(byte)myapp.tv5,
					(byte)12
			});
		}
		myapp.msg_case = myapp.MSG_ACTIVITY_DIVICE_HANDLE;
		myapp.sendSocket(msg);
	}
	private void getList() {
		myapp.getList(true);
	}
	
	private void showdialog(Handler handler,int timeout) {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
        dialog = new ProgressDialog(this,0);    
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
         // After timeout ms, message 4 is sent. The Handler reports a timeout only if
         // isConnectTimeOut is still set and the dialog is still showing.
         handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Message msg = Lamp3Activity.this.handler.obtainMessage();
				msg.what=4;
				Lamp3Activity.this.handler.sendMessage(msg);
				}
		}, timeout);
	}
	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	protected void onDestroy() {
		unregisterReceiver(myreciever);
		if(dialog!=null&&dialog.isShowing()){dialog.dismiss();}
		super.onDestroy();
	}
	
	class myReciever extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equals("ixvemex.activity.Activity_Handle_Broadcast")){
				String str = intent.getStringExtra("详细操作");
				if(str!=null&&str.equals("成功")){//发送成功
					// Each confirmed send bumps the fifth version byte that later frames carry.
					++myapp.tv5;
					myapp.setTableVersion(myapp.tv1, myapp.tv2, myapp.tv3, myapp.tv4, myapp.tv5);
				}
				else if(str!=null&&str.equals("刷表")){
					Message msg = handler.obtainMessage();
					msg.what = 2;
					msg.sendToTarget();
				}
			}else if(action.equals("ixvemex.Myapplication.GETLIST_SUCCESS")){
				// The list reload finished: message 3 dismisses the dialog, clears the timeout
				// flag and closes the screen.
				Message msg = handler.obtainMessage();
				msg.what = 3;
				msg.sendToTarget();
			}
		}
	}
}
