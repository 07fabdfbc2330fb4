/*
 * Serves as a settings menu: each public method that takes a View opens one configuration screen,
 * and closeme closes this one. towificonfig asks for confirmation before switching to another
 * controller, and tomodechange is blocked while the app is in long-range control.
 */
package com.ixvemex.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.ixvemex.MyApplication;
import com.ixvemex.R;

public class APPConfigActivity extends BaseActivity {
	MyApplication myapp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appconfig);
		myapp=(MyApplication) getApplicationContext();
	}
	
	public void tosecurityconfig(View v){
		Intent intent=new Intent();
		intent.setClass(APPConfigActivity.this, SecurityConfigActivity.class);
		startActivity(intent);
	}
	public void toeventconfig(View v){
		Intent intent=new Intent();
		intent.setClass(APPConfigActivity.this, EventConfigActivity.class);
		startActivity(intent);
	}
	public void topasswordset(View v){
		Intent intent=new Intent();
		intent.setClass(APPConfigActivity.this, Password_setActivity.class);
		startActivity(intent);
	}
	public void toaboutconfig(View v){
		Intent intent=new Intent();
		intent.setClass(APPConfigActivity.this, About_Activity.class);
		startActivity(intent);
	}
	public void tosceneconfig(View v){
		Intent intent=new Intent();
		intent.setClass(APPConfigActivity.this, SceneConfigActivity.class);
		startActivity(intent);
	}
	public void tosafeconfig(View v){
		Intent intent=new Intent();
		intent.setClass(APPConfigActivity.this, SafeConfigActivity.class);
		startActivity(intent);
	}
	/**
	 * Confirmation dialog titled "Change controller mode, or switch controller", warning that the
	 * current connection will close. The negative button performs the switch: it opens
	 * APListActivity with a bottom slide-in transition, broadcasts "base.close" and stops myapp's
	 * socket. The positive button only dismisses the dialog.
	 */
	public void towificonfig(View v){
		new AlertDialog.Builder(APPConfigActivity.this).
		setTitle("改变中控模式，或切换中控").
		setMessage("您确认要切换到其他中控么?这样做会关闭当前链接，您需要重新链接其他中控设备才能正常使用").
		setNegativeButton("", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent=new Intent();
				intent.setClass(APPConfigActivity.this, APListActivity.class);
				startActivityUp(intent);
				// overridePendingTransition must come right after the start call for it to apply
				// to this transition.
				overridePendingTransition(R.anim.push_buttom_in, R.anim.my_alpha_action);
				sendBroadcast(new Intent("base.close"));
				myapp.stopSocket();
			}
		}).
		setPositiveButton("", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				dialog.dismiss();
			}
		}).
		show();
		
	}
	public void closeme(View v){
		finish();
	}
	public void toroomconfig(View v){
		Intent startIntent=new Intent();
		startIntent.setClass(APPConfigActivity.this, RoomConfigActivity.class);
		startActivity(startIntent);
	}
	
	public void tolampconfig(View v){
		Intent startIntent=new Intent();
		startIntent.setClass(APPConfigActivity.this, LampConfigActivity.class);
		startActivity(startIntent);
	}
	
	/**
	 * While isLong_range_control is set, a toast is shown instead of opening ModeChangeActivity.
	 */
	public void tomodechange(View v){
		if(myapp.isLong_range_control){
			Toast.makeText(APPConfigActivity.this, "", Toast.LENGTH_LONG).show();
		}else{
		Intent intent=new Intent();
		intent.setClass(APPConfigActivity.this, ModeChangeActivity.class);
		startActivity(intent);
		}
	}
	

}
