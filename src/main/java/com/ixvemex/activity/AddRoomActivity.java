/*
 * Lets the user name a new room and pick its icon, then sends the room as a fixed-length byte
 * frame over the application's socket and waits for the outcome. Results arrive as local
 * broadcasts, which the inner receiver turns into handler messages so the UI work runs on the
 * handler's thread. On success the room joins the shared room list, the list is saved and the
 * first table version is bumped. On failure a fresh list is fetched, and the screen closes once it
 * arrives. One progress dialog is reused for both the send and the refresh.
 */
package com.ixvemex.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvemex.MyApplication;
import com.ixvemex.R;
import com.ixvemex.model.RoomItem;
import com.ixvemex.util.DataSPUtil;
import com.ixvemex.util.MyProgressDialog;

import java.io.UnsupportedEncodingException;

public class AddRoomActivity extends BaseActivity {

	TextView   tv_roomnum;//房间号。
	ImageView  img_roomicon;//房间图标。
	EditText   et_roomname;		
	RoomItem   ri;
	MyApplication myapp;
	myReciever myreciever;
	Handler handler;
	MyProgressDialog mdialog;
	/**
	 * Reset to zero by each handled result; timeout callbacks send message 4 only once this
	 * exceeds 3.
	 */
	int count_timeout=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addroom);
		myapp=(MyApplication)this.getApplication();
		// The new RoomItem supplies the id shown on screen and later written into the frame.
		ri=new RoomItem(this);
		tv_roomnum=(TextView)findViewById(R.id.tv_roomnum);
		tv_roomnum.setText(ri.getId()+"");
		img_roomicon=(ImageView)findViewById(R.id.img_roomicon);
		et_roomname=(EditText)findViewById(R.id.et_roomname);
		myreciever=new myReciever();
		IntentFilter filter=new IntentFilter();
		filter.addAction("ixvemex.activity.HandleRoomActivity_Broadcast");
		filter.addAction("ixvemex.Myapplication.GETLIST_SUCCESS");
		registerLocalReceiver(myreciever, filter);
		// Created in onCreate, so it runs on the main thread; the receiver posts code 1 for a
		// success reply, 2 for a failure and 3 when the refreshed list has arrived.
		handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
				case 1://add success:
					DataSPUtil util = new DataSPUtil(AddRoomActivity.this);
					count_timeout=0;
					// The room is added locally only after a success reply, and then the whole
					// list is written back through DataSPUtil.
					myapp.arrri.add(ri);
					util.setarrrifronsp(myapp.arrri);					
					myapp.tv1=myapp.tv1+1;
					myapp.setTableVersion(myapp.tv1, myapp.tv2, myapp.tv3, myapp.tv4, myapp.tv5);
					Toast.makeText(AddRoomActivity.this,"操作成功",Toast.LENGTH_LONG).show();
					if(mdialog!=null&&mdialog.isShowing()){
						mdialog.cancel();
					}
					//使软键盘隐藏
					InputMethodManager imm = (InputMethodManager) getSystemService( Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),0);
					finish();
					break;
				case 2://add fail:
					count_timeout=0;
					// A failed add is answered by reloading the list; message 3 then closes the
					// screen so the user adds again against fresh data.
					getList();
					//使软键盘隐藏
					InputMethodManager im = (InputMethodManager) getSystemService( Context.INPUT_METHOD_SERVICE);
					im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),0);
					break;
				case 3:
					count_timeout=0;
					if(mdialog!=null&&mdialog.isShowing()){
						mdialog.dismiss();
					}
					myapp.isConnectTimeOut=false;
					Toast.makeText(AddRoomActivity.this, "数据更新完毕，请重新添加", Toast.LENGTH_LONG).show();
					Intent intent=new Intent(AddRoomActivity.this,RoomConfigActivity.class);
					finish();
					break;
			    default:break;
				}
			}
		};
	}
	
	//关闭窗口的点击事件。
	public void closeme(View v){
		//使软键盘隐藏
		InputMethodManager im = (InputMethodManager) getSystemService( Context.INPUT_METHOD_SERVICE);
		im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),0);
		finish();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	private void getList(){
		myapp.getList(true);
		showdialog(10000, "数据有更新","更新数据中",handler);
	}

	/**
	 * The first call creates the dialog; later calls dismiss any showing instance and install a
	 * new timeout and listener on the same object, so this activity shows one progress dialog at a
	 * time.
	 */
	private void showdialog(int timeout,String title,String msg,final Handler callback){
		if(mdialog==null){
			mdialog = MyProgressDialog.createProgressDialog(this,timeout, new MyProgressDialog.OnTimeOutListener() {
				@Override
				public void onTimeOut(ProgressDialog dialog) {
					Toast.makeText(AddRoomActivity.this, "操作超时", Toast.LENGTH_SHORT).show();
					myapp.msg_case=-1;
					if(count_timeout>3){
						callback.sendEmptyMessage(4);
					}
					
				}
			});
		}else{
			if(mdialog.isShowing()){
				mdialog.dismiss();
			}
			mdialog.setTimeOut(timeout,new MyProgressDialog.OnTimeOutListener() {
				@Override
				public void onTimeOut(ProgressDialog dialog) {
					Toast.makeText(AddRoomActivity.this, "操作超时", Toast.LENGTH_SHORT).show();
					myapp.msg_case=-1;
					if(count_timeout>3){
						callback.sendEmptyMessage(4);
					}
				}
			});
		}
		mdialog.setTitle(title);
		mdialog.setMessage(msg);
		mdialog.setCancelable(true);
		mdialog.setCanceledOnTouchOutside(false);
		mdialog.show();
	}
	
	class myReciever extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String action=intent.getAction();
			Message msg;
			// Only the exact success and failure strings produce a message; a missing or different
			// extra is ignored.
			if(action.equals("ixvemex.activity.HandleRoomActivity_Broadcast")){
				String result=intent.getStringExtra("房间操作");
				if(result!=null&&result.equals("成功")){
					msg=handler.obtainMessage();
					msg.what=1;
					msg.sendToTarget();
				}else
				if(result!=null&&result.equals("失败")){
					msg=handler.obtainMessage();
					msg.what=2;
					msg.sendToTarget();
				}
			}else if(action.equals("ixvemex.Myapplication.GETLIST_SUCCESS")){
				msg=handler.obtainMessage();
				msg.what=3;
				msg.sendToTarget();
			}
		}
		
	}
	@Override
	protected void onDestroy() {
		unregisterReceiver(myreciever);
		if(mdialog!=null&&mdialog.isShowing()){
			mdialog.dismiss();
		}
		super.onDestroy();
	}

	public void setroom(View v) throws UnsupportedEncodingException{
		String roomName=et_roomname.getText().toString();
		ri.setRoomName(roomName);
		byte[] msg={0};
		// length() counts UTF-16 units, so at most 5 units encode to at most 10 big-endian bytes,
		// which always fit the name field below.
		if(roomName.length()>5){
			Toast.makeText(this, "房间名最多不得超过5个字", Toast.LENGTH_LONG).show();
		}else{
			byte[] name_bytes=roomName.getBytes("UTF-16BE");
			// Unused bytes stay zero: a two-character name such as 客厅 fills bytes 0 to 3 and
			// leaves 4 to 9 as padding.
			byte[] new_name_bytes=new byte[10];
			for(int i=0;i<name_bytes.length;i++){
				new_name_bytes[i]=name_bytes[i];
			}
			int id=ri.getId();
			int tv1_vr=myapp.tv1;
			if(!myapp.isLong_range_control){
			// tv1 and the room id are cast to byte, so only their low 8 bits are sent; an id of
			// 300 goes out as 44.
			byte[] totalmsg={-86,85,
					1,1,1,1,
				    14,-77,1,(byte)(tv1_vr),(byte)(id),
                    new_name_bytes[0],new_name_bytes[1],new_name_bytes[2],new_name_bytes[3],new_name_bytes[4],
                    new_name_bytes[5],new_name_bytes[6],new_name_bytes[7],new_name_bytes[8],new_name_bytes[9]
					};
			msg=totalmsg;
			}else{
				byte[] rawmsg={-86,85,
						1,1,1,1,
					    14,-77,1,(byte)(tv1_vr),(byte)(id),
		                    new_name_bytes[0],new_name_bytes[1],new_name_bytes[2],new_name_bytes[3],new_name_bytes[4],
		                    new_name_bytes[5],new_name_bytes[6],new_name_bytes[7],new_name_bytes[8],new_name_bytes[9]
						};
				// In long range mode the same frame is handed to the application to be wrapped for
				// the server before sending.
				msg=myapp.getSendMSG_forserver(rawmsg);
			}
			// The operation code is recorded on the application before sending; a dialog timeout
			// resets it to -1.
			myapp.msg_case=myapp.MSG_ROOM_HANDLE;
			showdialog(10000, "增加房间", "数据发送中请稍后......",handler);
			myapp.sendSocket(msg);
		}
	}
	
	public void toroomiconselect(View v){
		Intent intent=new Intent();
		intent.setClass(this, RoomIconSelectActivity.class);
		startActivityUpForResult(intent, 1);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		switch(resultCode){
		case -1:break;
		default:
			// resultCode is used directly as an index into the icon array and stored as the room
			// type; -1 leaves both unchanged.
			img_roomicon.setImageResource(myapp.arrroomicon[resultCode]);
			ri.setRoomType(resultCode);
			break;
		}
	}
	
}
