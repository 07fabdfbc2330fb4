/*
 * Base for the app's screens: it registers a receiver for connection, security-alarm and close
 * broadcasts. Across the lifecycle it records each screen with ActivityManagerModel as live,
 * visible and foreground, and it forwards resume and pause to JPush. On resume it checks the
 * shared connection flag; when the connection is down it stops the socket and broadcasts a
 * disconnect. MainActivity's receiver handles that broadcast by relogging and changing its login
 * icon. startActivity and finish are overridden to add slide animations, and further methods give
 * other animations or none.
 */
package com.ixvemex.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.ixvemex.MyApplication;
import com.ixvemex.R;
import com.ixvemex.model.ActivityManagerModel;

public class BaseActivity extends Activity{
	BaseReciever baseReciever;
	AlertDialog securitydialog;
	private boolean allowBack = true;

	public void setAllowBack(boolean allowBack) {
		this.allowBack=allowBack;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseReciever=new BaseReciever();
		IntentFilter filter=new IntentFilter();
		filter.addAction("com.ixvemex.activity.BaseActivity");
		filter.addAction("SecurityAlarm");
		filter.addAction("base.close");
		// Registered here and unregistered in onDestroy, so the receiver lives as long as the
		// activity, including while it is in the background.
		registerLocalReceiver(baseReciever, filter);
		ActivityManagerModel.addLiveActivity(this);
	}
	
	/** Registers a receiver for this app's own broadcasts: from API 33 it must say so, and other apps' are kept out. */
	protected void registerLocalReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		ActivityManagerModel.addVisibleActivity(this);
	}
	@Override
	protected void onStop() {
		super.onStop();
		ActivityManagerModel.removeVisibleActivity(this);
	}
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
		ActivityManagerModel.addForegroundActivity(this);
	// APListActivity is skipped. On any other screen a lost connection stops the socket and
	// broadcasts type false, which reaches MainActivity's receiver even while MainActivity is
	// behind this screen.
	if(!getClass().getName().equals("com.ixvemex.activity.APListActivity")
				&&!((MyApplication)getApplicationContext()).isConnect){//非AP列表界面检查连接，断开时停止socket并发送断开广播
			((MyApplication)getApplicationContext()).stopSocket();
			Intent intent_disconnect=new Intent("com.ixvemex.activity.BaseActivity");
			intent_disconnect.putExtra("type", false);
			sendBroadcast(intent_disconnect);
	}
}
	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
		ActivityManagerModel.removeForegroundActivity(this);
	}
	@Override
	protected void onDestroy() {
		ActivityManagerModel.removeLiveActivity(this);
		unregisterReceiver(baseReciever);
		super.onDestroy();
	}
	
	//启动界面，没有动画
		public void startActivityUp(Intent intent){
			// Calls Activity.startActivity directly, skipping the slide animation added by the
			// override below.
			super.startActivity(intent);
		}
		//关闭当前界面，没有动画
		public void finishForAPAC(){
			super.finish();
		}
		
	
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		// Must come right after the start call to replace the default transition.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
	public void startActivityUpForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		// Slides up instead of right.
		overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
	}
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	
	public void finishDown(){
		super.finish();
		overridePendingTransition(R.anim.push_buttom_in, R.anim.push_buttom_out);
	}
	
	//finish到下层，没有动画
	public void onlyfinish(){
		super.finish();
	}
	
	private class BaseReciever extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only a MainActivity instance handles the connection broadcast, because the handler
			// casts itself to MainActivity to relog and to change login_type.
			if(BaseActivity.this.getClass().getName().equals("com.ixvemex.activity.MainActivity")
					&& intent.getAction().equals("com.ixvemex.activity.BaseActivity")){//接收广播只单独作维持的判断处理
					boolean type=intent.getBooleanExtra("type", false);
					Log.i("keepalive", "收到广播+type="+type);
					// A true type marks the socket connected. A false type marks it disconnected
					// and starts aotologin.
					if(type){
						((MyApplication)getApplicationContext()).isConnect=true;
						Log.i("keepalive", "type1"+type);
					}else{
						((MyApplication)getApplicationContext()).isConnect=false;
						Log.i("keepalive", "type2"+type);
						((MainActivity)BaseActivity.this).aotologin();
					}
					//更改图标
					if(!((MyApplication)getApplicationContext()).isLong_range_control){
						// The icon pairs the login mode, local or remote, with the connection
						// state, four images in all.
						if(((MyApplication)getApplicationContext()).isConnect){
							((MainActivity)BaseActivity.this).login_type.setImageResource(R.drawable.local_login_true);
						}else{
							((MainActivity)BaseActivity.this).login_type.setImageResource(R.drawable.local_login_false);
						}
					}else{
						if(((MyApplication)getApplicationContext()).isConnect){
							((MainActivity)BaseActivity.this).login_type.setImageResource(R.drawable.long_range_login_true);
						}else{
							((MainActivity)BaseActivity.this).login_type.setImageResource(R.drawable.long_range_login_false);
						}
					}
			}else if(intent.getAction().equals("base.close")){
				// base.close finishes any screen built on this class, with the slide-out
				// animation.
				finish();
			}
		}
	}
}
