/*
 * Splash screen. After a 2000 ms delayed message it opens the access-point list on first login or
 * the main screen otherwise, then closes itself. onDestroy clears the pending message, so leaving
 * early skips the jump.
 */
package com.ixvemex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixvemex.MyApplication;
import com.ixvemex.R;

public class LogoActivity extends BaseActivity{
	MyApplication myapp ;
	/**
	 * A Handler built with no looper binds to the creating thread's looper, so Go2Main runs on the
	 * main thread, and any message triggers it.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			Go2Main();
		}
	} ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logo);
		myapp = (MyApplication) getApplication() ;
		Message msg = new Message();
		handler.sendMessageDelayed(msg, 2000);
	}
	@Override
	protected void onDestroy() {
		handler.removeCallbacksAndMessages(null); // 提前离开时不再跳转
		super.onDestroy();
	}
	public void Go2Main() {
		Intent intent = new Intent();
		boolean isfirstlogin = myapp.getfirstlogin() ;
		if(isfirstlogin)
		{
			intent.setClass(this, APListActivity.class);
			startActivity(intent);
		}
		else
		{
			intent.setClass(this, MainActivity.class);
			startActivity(intent);
		}
		onlyfinish();
	}
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		overridePendingTransition(R.anim.push_buttom_in,R.anim.my_alpha_action);
	}	
}
