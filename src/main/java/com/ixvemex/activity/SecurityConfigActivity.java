/*
 * Lists the security devices held in the application's shared arrse list. A tapped row opens an
 * edit screen, and a button opens an add screen. The class also handles the reply to a log-switch
 * request. getMsg builds the length-prefixed request frame, and showdialog puts up one reusable
 * progress dialog while the reply is awaited. The LOGSWICHER broadcast closes that dialog; on
 * success it flips the logging flag of the item named by current_itemid and saves the list.
 */
package com.ixvemex.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.ixvemex.MyApplication;
import com.ixvemex.R;
import com.ixvemex.adapter.SecurityConfigAdapter;
import com.ixvemex.util.CommonUtil;
import com.ixvemex.util.Message2byteUtil;
import com.ixvemex.util.MyProgressDialog;

import java.util.ArrayList;

public class SecurityConfigActivity extends BaseActivity {

	MyApplication myapp;
	private ListView lv_securitylamps;
	private SecurityConfigAdapter adapter;
	MyProgressDialog mdialog;
	myReciever reciver;
	/**
	 * Id of the item whose log switch was last requested. The success broadcast toggles this item,
	 * so the id must be set before the request goes out. It starts at 0.
	 */
	public int current_itemid=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_security_config);
		lv_securitylamps = (ListView) findViewById(R.id.lv_securityconfig);
		myapp = (MyApplication) getApplicationContext();
		reciver=new myReciever();
		IntentFilter filter=new IntentFilter();
		filter.addAction("LOGSWICHER");
		registerLocalReceiver(reciver, filter);
		// The adapter is bound to the shared list object itself, so an empty list is created and
		// stored on the application when none exists yet, rather than handing the adapter null.
		if (myapp.arrse == null) {
			myapp.arrse = new ArrayList<>();
		}
		adapter = new SecurityConfigAdapter(this, myapp.arrse);
		lv_securitylamps.setAdapter(adapter);// 绑定listview
		// 设置listview的点击事件
		lv_securitylamps
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent(SecurityConfigActivity.this,
								EditSecurityActivity.class);
						// The edit screen receives the row index, which is an index into the same
						// arrse list shown here.
						intent.putExtra("position", position);
						startActivity(intent);
					}
				});
	}

	public void closeme(View v) {
		finish();
	}
	// 添加安环 的点击事件
	public void addsecurity(View v) {

		Intent intent = new Intent();
		intent.setClass(this, AddSecurityActivity.class);
		startActivity(intent);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// arrse lives on the application object, so changes made while this screen was hidden
		// appear only after this refresh.
		if(adapter!=null){
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * One dialog is reused: a later call dismisses any open one and replaces its timeout listener.
	 * On timeout, msg_case is set to -1, clearing the pending message kind. Back cancels the
	 * dialog; touches outside it do not.
	 */
	public void showdialog(int timeout, String title, String msg) {
		if (mdialog == null) {
			mdialog = MyProgressDialog.createProgressDialog(this, timeout,
					new MyProgressDialog.OnTimeOutListener() {

						@Override
						public void onTimeOut(ProgressDialog dialog) {
							Toast.makeText(SecurityConfigActivity.this, "操作超时",
									Toast.LENGTH_SHORT).show();
							myapp.msg_case = -1;

						}

					});
		} else {
			if (mdialog.isShowing()) {

				mdialog.dismiss();
			}
			mdialog.setTimeOut(timeout, new MyProgressDialog.OnTimeOutListener() {

				@Override
				public void onTimeOut(ProgressDialog dialog) {
					Toast.makeText(SecurityConfigActivity.this, "操作超时",
							Toast.LENGTH_SHORT).show();
					myapp.msg_case = -1;

				}

			});
		}
		mdialog.setTitle(title);
		mdialog.setMessage(msg);
		mdialog.setCancelable(true);
		mdialog.setCanceledOnTouchOutside(false);
		mdialog.show();
	}
	
	// 组织设置获取日志的消息

	public byte[] getMsg(short device_id, boolean iflog) {
		byte _iflog;
		if (iflog){
			_iflog = 0x01;
		}else{
			_iflog = 0x00;

		}		
		int head = 10101010;
		byte[] head_bytes = Message2byteUtil.intToBytes2(head);
		int code = 60000;
		byte[] code_byetes = Message2byteUtil.intToBytes2(code);
		short uuid_length = (short) myapp.uuid.length();
		byte[] uuid_length_bytes = Message2byteUtil
				.shortTobyte2(uuid_length);
		byte[] uuid_bytes = myapp.uuid.getBytes();
		// The gateway id length field is always written as 8, while the bytes appended after it
		// are all of current_wgid.
		short wgid_length = 8;
		byte[] wgid_length_bytes = Message2byteUtil
				.shortTobyte2(wgid_length);
		byte[] wgid_bytes = myapp.current_wgid.getBytes();
		byte[] device_idbytes = Message2byteUtil
				.shortTobyte2(device_id);

		ArrayList<Byte> arr_content = new ArrayList<Byte>();
		arr_content.add(head_bytes[0]);
		arr_content.add(head_bytes[1]);
		arr_content.add(head_bytes[2]);
		arr_content.add(head_bytes[3]);
		arr_content.add(code_byetes[0]);
		arr_content.add(code_byetes[1]);
		arr_content.add(code_byetes[2]);
		arr_content.add(code_byetes[3]);

		arr_content.add(uuid_length_bytes[0]);
		arr_content.add(uuid_length_bytes[1]);
		for (int i = 0; i < uuid_bytes.length; i++) {
			arr_content.add(uuid_bytes[i]);
		}
		arr_content.add(wgid_length_bytes[0]);
		arr_content.add(wgid_length_bytes[1]);
		for (int i = 0; i < wgid_bytes.length; i++) {
			arr_content.add(wgid_bytes[i]);
		}

		// 传输 device_id
		arr_content.add(device_idbytes[0]);
		arr_content.add(device_idbytes[1]);
		// 添加value
		arr_content.add(_iflog);
		// The length counts its own two bytes. With a 36-byte uuid and an 8-byte gateway id, the
		// body is 4+4+2+36+2+8+2+1 = 59 bytes, so the frame is 61.
		short alllength = (short) (arr_content.size() + 2);
		byte[] alllength_bytes = Message2byteUtil
				.shortTobyte2(alllength);
		byte[] msg = new byte[alllength];
		msg[0] = alllength_bytes[0];
		msg[1] = alllength_bytes[1];
		for (int i = 0; i < arr_content.size(); i++) {
			msg[i + 2] = arr_content.get(i);
		}
		Log.i("推送开关消息", "消息=" + CommonUtil.bytesToHexString(msg));
		return msg;

	}

	@Override
	protected void onStart() {
		super.onStart();
	};
	
	@Override
	protected void onDestroy() {
		this.unregisterReceiver(reciver);
		if(mdialog!=null&&mdialog.isShowing())
		   mdialog.dismiss();
		super.onDestroy();
	}
	
	class myReciever extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// On success the flag is inverted rather than set, so the stored value must still hold
			// the state from before the request. The change is then saved through dsu and the list
			// redrawn. Both branches act only if the dialog exists, so a broadcast arriving before
			// showdialog was ever called has no effect.
			if(intent.getAction().equals("LOGSWICHER")){
				  boolean success=intent.getBooleanExtra("type", false);
				  if(success){
					  //设置成功
					  if(mdialog!=null){
						  mdialog.dismiss();
						  if(myapp.findseitembyid(current_itemid)!=null)
							myapp.findseitembyid(current_itemid).setIf_log(!( myapp.findseitembyid(current_itemid).getIf_log()));
						  myapp.dsu.setarrsefronsp(myapp.arrse);
						  adapter.notifyDataSetChanged();
						  Toast.makeText(SecurityConfigActivity.this, "设置成功", Toast.LENGTH_SHORT).show();
					  }
				  }else{
					  if(mdialog!=null){
						  mdialog.dismiss();
						//设置失败
						  Toast.makeText(SecurityConfigActivity.this, "设置失败", Toast.LENGTH_SHORT).show();
					  }
				  }
			  }
		}
	}
}
