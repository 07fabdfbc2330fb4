/*
 * Shows a panel of buttons that each send one control frame for the lamp held in the application's
 * controllamp, and reacts to application broadcasts about table refreshes. A click builds a frame
 * tagged with the button number and the table-version values tv1 to tv5. The frame is wrapped for
 * the server when remote control is on and handed to the application's socket sender. A local
 * receiver turns broadcasts into handler messages: a refresh request starts a list reload with a
 * five-second progress dialog, a parse-success broadcast closes the dialog and the activity, and a
 * success reply advances tv5.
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
import android.widget.Toast;

import com.ixvemex.MyApplication;
import com.ixvemex.R;
import com.ixvemex.model.LampItem;
import com.ixvemex.util.ModeSendTcp;

import java.util.ArrayList;

public class Lamp8Activity extends BaseActivity {
	MyApplication myapp;
	LampItem li;
	myReciever myreciever;
	private ModeSendTcp mst;
	ArrayList<Integer> idlist;
	Handler handler;
	
	ProgressDialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lamp8);
		myreciever=new myReciever();
		IntentFilter filter=new IntentFilter();
		filter.addAction("ixvemex.activity.Activity_Handle_Broadcast");
		filter.addAction("ixvemex.Myapplication.GETLIST_SUCCESS");
		registerLocalReceiver(myreciever, filter);
		
		// Created in onCreate, so it handles receiver and timeout messages on the main thread in
		// order: what 2 starts a reload, 3 ends it, and 4 is the timeout check.
		handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(msg.what==2){										
						getList();
						showdialog(handler, 5000);				
				}else if(msg.what==3){ //获取列表成功 解析成功
					if(dialog!=null && dialog.isShowing()){
						dialog.dismiss();
					}
					myapp.isConnectTimeOut=false;
					Toast.makeText(Lamp8Activity.this, "数据更新完毕", Toast.LENGTH_LONG).show();
					finish();
				}else if(msg.what==4){
					// A timeout only reports failure while the application still flags a timed-out
					// connection and the dialog is up; what 3 clears that flag, so a timeout
					// arriving after success shows nothing.
					if(myapp.isConnectTimeOut){
						if(dialog!=null && dialog.isShowing()){
							dialog.dismiss();
							Toast.makeText(Lamp8Activity.this, "获取数据超时请重试", Toast.LENGTH_LONG).show();
						}
					}
					
				}
			}
		};
		
		myapp=(MyApplication) getApplication();
		li=myapp.controllamp;
		mst=new ModeSendTcp((MyApplication) getApplication());
	}
	
	public void sendMessage(View v) {
		// Stays -100 if the clicked view matches no listed button, and that value is still sent,
		// cast to a byte.
		int id=-100;
		if(v.getId()==R.id.btn_1){
			mst.sendtcpbylamptype(li);
		}else{
			if(v.getId()==R.id.btn_2){
				id=2;
			}else if(v.getId()==R.id.btn_3){
				id=3;
			}else if(v.getId()==R.id.btn_4){
				id=4;
			}else if(v.getId()==R.id.btn_5){
				id=5;
			}else if(v.getId()==R.id.btn_6){
				id=6;
			}else if(v.getId()==R.id.btn_7){
				id=7;
			}else if(v.getId()==R.id.btn_8){
				id=8;
			}else if(v.getId()==R.id.btn_9){
				id=9;
			}else if(v.getId()==R.id.btn_10){
				id=10;
			}
			
			// The frame carries the lamp id offset down by 260; for example, an id of 265 is sent
			// as 5.
			int lampid=li.getId()-260;
			byte[] msg;
			if(myapp.isLong_range_control==false){
				msg=new byte[]{ -86, 85, MyApplication.myaddress, (byte) id, 4,(byte)lampid, 7, -92,(byte)myapp.tv1,(byte)myapp.tv2,(byte)myapp.tv3,(byte)myapp.tv4,(byte)myapp.tv5, 12};
			}else{
				 msg=myapp.getSendMSG_forserver(new byte[]{ -86, 85, MyApplication.myaddress, (byte) id, 4,(byte)lampid, 7, -92,(byte)myapp.tv1,(byte)myapp.tv2,(byte)myapp.tv3,(byte)myapp.tv4,(byte)myapp.tv5, 12});
			}
			// msg_case is set before sendSocket, so it is already in place when the frame goes
			// out.
			myapp.msg_case=myapp.MSG_ACTIVITY_DIVICE_HANDLE;
			Log.i("背景音乐","按钮id="+id+",设备id="+lampid);
			myapp.sendSocket(msg);
			
		}
	}

	public void closeme(View v) {
		finish();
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
			// Any earlier dialog is dismissed above, so only the newest one stays referenced; back
			// can cancel it, but an outside touch cannot.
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
			
			// Posts what 4 after timeout milliseconds (5000 as called from the handler), whether
			// or not the reload has finished.
			handler.postDelayed(new Runnable(){
				@Override
				public void run() {
					Message msg=handler.obtainMessage();
					msg.what=4;
					handler.sendMessage(msg);
				}
				
			}, timeout);
		}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	class myReciever extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String action=intent.getAction();
			if(action.equals("ixvemex.activity.Activity_Handle_Broadcast")){
				String str=intent.getStringExtra("详细操作");
				if(str!=null && str.equals("成功")){
					// A success reply advances the last table-version value and passes all five to
					// setTableVersion, so later frames carry the new value.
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
	@Override
	protected void onDestroy() {
		unregisterReceiver(myreciever);
		// Dismissing a still-showing dialog before destruction avoids a leaked-window error.
		if(dialog!=null && dialog.isShowing()){
			dialog.dismiss();
		}
		super.onDestroy();
	}
}
