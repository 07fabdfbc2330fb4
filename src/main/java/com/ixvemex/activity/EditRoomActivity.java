/*
 * Lets the user rename, re-icon or delete one room, picked from the application's room list by the
 * "position" extra. Delete and rename each build a byte command, wrap it with getSendMSG_forserver
 * when isLong_range_control is set, show a progress dialog and send it through myapp.sendSocket.
 * The local room list changes only after a broadcast reports success. The receiver turns
 * broadcasts into handler messages 1 to 3, and msg_case records which operation is pending so
 * message 1 knows whether to remove or update the room. On failure the list is reloaded, and when
 * the reload finishes the activity returns to RoomConfigActivity.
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

public class EditRoomActivity extends BaseActivity {

	MyApplication myapp;
	EditText et_roomname;
	TextView tv_roomnum;
	RoomItem ri;
	ImageView img_roomicon;
	Handler handler;
	MyProgressDialog mdialog;
	myReciever myreciever;
	/**
	 * Set in onCreate to 1000 and 2000; msg_case holds one of them while a request is pending and
	 * is reset to 0 once it succeeds.
	 */
	int MSG_CASE_DELETE, MSG_CASE_MODIFY;
	int msg_case ;
	int count_timeout;
	/**
	 * Starts as the room's current type and is replaced by a selection from the icon screen; it is
	 * written into ri only after a confirmed modify.
	 */
	int newtype = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editroom);
		MSG_CASE_DELETE = 1000;
		MSG_CASE_MODIFY = 2000;
		count_timeout = 0;
	 
		myapp = (MyApplication) getApplication();
		
		// The launching intent must carry a "position" extra that is a valid index into
		// myapp.arrri.
		int position = getIntent().getExtras().getInt("position");
		ri = myapp.arrri.get(position);
		
		tv_roomnum = (TextView) findViewById(R.id.tv_roomnum);
		tv_roomnum.setText(ri.getId() + "");
		img_roomicon = (ImageView) findViewById(R.id.img_roomicon);
		newtype = myapp.arrri.get(position).getRoomType();
		// The room type is used as an index into arrroomicon, so it must lie within that array's
		// bounds.
		img_roomicon.setImageResource(myapp.arrroomicon[newtype]);
		et_roomname = (EditText) findViewById(R.id.et_roomname);
		et_roomname.setText(ri.getRoomName().trim());
		myreciever = new myReciever();
		IntentFilter filter = new IntentFilter();
		filter.addAction("ixvemex.activity.HandleRoomActivity_Broadcast");
		filter.addAction("ixvemex.Myapplication.GETLIST_SUCCESS");
		registerLocalReceiver(myreciever, filter);
		// The handler is created in onCreate on the main thread, so the receiver's messages are
		// handled there and can touch views and the shared list.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {
				case 1:
					DataSPUtil util = new DataSPUtil(
							EditRoomActivity.this);
					if (msg_case == MSG_CASE_DELETE) {
						count_timeout = 0;
						msg_case =0;
						if (mdialog != null && mdialog.isShowing()) {
							mdialog.dismiss();
						}
						// ri is the same object taken from arrri, so remove(Object) finds and
						// drops exactly this room.
						myapp.arrri.remove(ri);
						// The list is saved first; then myapp.tv1 is raised by one and all five
						// values are passed to setTableVersion.
						util.setarrrifronsp(myapp.arrri);
						myapp.tv1 = myapp.tv1 + 1;
						myapp.setTableVersion(myapp.tv1, myapp.tv2, myapp.tv3,
								myapp.tv4, myapp.tv5);
						Toast.makeText(EditRoomActivity.this, "删除操作成功",
								Toast.LENGTH_LONG).show();
						InputMethodManager imm = (InputMethodManager) getSystemService( 
								Context.INPUT_METHOD_SERVICE); 
						imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
						finish();
					} else if (msg_case == MSG_CASE_MODIFY) {
						count_timeout = 0;
						msg_case =0;
						if (mdialog != null && mdialog.isShowing()) {
							mdialog.dismiss();
						}
						// The room takes the new name and type only once the gateway confirms them.
						ri.setRoomName(et_roomname.getText().toString());
						ri.setRoomType(newtype);
						util.setarrrifronsp(myapp.arrri);
						myapp.tv1 = myapp.tv1 + 1;
						myapp.setTableVersion(myapp.tv1, myapp.tv2, myapp.tv3,
								myapp.tv4, myapp.tv5);
						Toast.makeText(EditRoomActivity.this, "修改成功",
								Toast.LENGTH_LONG).show();
						InputMethodManager imm = (InputMethodManager) getSystemService( 
								Context.INPUT_METHOD_SERVICE); 
						imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
						finish();
					}

					break;
				// A failure reply reloads the room list through getList, which reopens the dialog;
				// message 3 follows when the reload broadcast arrives.
				case 2:
					count_timeout = 0;
					getList();
					InputMethodManager im = (InputMethodManager) getSystemService( 
							Context.INPUT_METHOD_SERVICE); 
					im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
					break;
				case 3://数据更新完毕，返回房间配置界面
					count_timeout =0;
					if (mdialog != null && mdialog.isShowing()) {
						mdialog.dismiss();
					}
					Toast.makeText(EditRoomActivity.this,
							"数据更新完毕，请重新添加", Toast.LENGTH_LONG).show();
					Intent intent = new Intent(EditRoomActivity.this,
							RoomConfigActivity.class);
					startActivity(intent);
					finish();
					break;
				}
			}

		};
	}

	

	private void getList() {
		myapp.getList(true);
		showdialog(10000, "数据有更新", "更新数据中", handler);
	}

	/**
	 * A single MyProgressDialog is reused: the first call creates it, and later calls dismiss it
	 * if showing and install a new timeout and listener. On timeout myapp.msg_case becomes -1, and
	 * message 4 is sent only when count_timeout exceeds 3.
	 */
	private void showdialog(int timeout, String title, String msg,
			final Handler callback) {
		if (mdialog == null) {
			mdialog = MyProgressDialog.createProgressDialog(
					EditRoomActivity.this, timeout,
					new MyProgressDialog.OnTimeOutListener() {

						@Override
						public void onTimeOut(final ProgressDialog dialog) {
							Toast.makeText(EditRoomActivity.this, "操作超时",
									Toast.LENGTH_SHORT).show();
							myapp.msg_case = -1;
							if (count_timeout > 3) {
								callback.sendEmptyMessage(4);
							}

						}
					});
		} else {
			if (mdialog.isShowing()) {
				mdialog.dismiss();
			}
			mdialog.setTimeOut(timeout,
					new MyProgressDialog.OnTimeOutListener() {

						@Override
						public void onTimeOut(final ProgressDialog dialog) {
							Toast.makeText(EditRoomActivity.this, "操作超时",
									Toast.LENGTH_SHORT).show();
							myapp.msg_case = -1;
							if (count_timeout > 3) {
								callback.sendEmptyMessage(4);
							}

						}
					});
		}

		mdialog.setTitle(title);
		mdialog.setMessage(msg);
		// Back can cancel the dialog, but a touch outside it cannot.
		mdialog.setCancelable(true);
		mdialog.setCanceledOnTouchOutside(false);
		mdialog.show();

	}

	/**
	 * Refuses if any device in arrli has getFromroom equal to this room's id, or if this is the
	 * only room left. Otherwise it sends the delete command.
	 */
	public void deleteroom(View v) {
		byte[] msg;
		for (int i = 0; i < myapp.arrli.size(); i++) {
			if (ri.getId() == myapp.arrli.get(i).getFromroom()) {
				Toast.makeText(EditRoomActivity.this,
						"房间内包含设备，请清空设备后再删除房间", Toast.LENGTH_LONG)
						.show();
				return;
			}
		}
		if(myapp.arrri.size()==1){
			Toast.makeText(EditRoomActivity.this,"无法删除全部房间请至少保留一个房间", Toast.LENGTH_LONG)
			.show();
			return;
		}
		// Both branches carry the same payload; remote control only wraps it. The byte casts keep
		// the low 8 bits, so an id of 300 is sent as 44.
		if (!myapp.isLong_range_control) {
			msg = new byte[] { -86, 85,
					1, 0, 0, 0,
					10, -76, (byte) myapp.tv1, (byte) myapp.tv2, (byte) myapp.tv3, (byte) myapp.tv4, (byte) myapp.tv5, 1,
					(byte) ri.getId(), 0, 0 };

		} else {
			msg = myapp.getSendMSG_forserver(new byte[] { -86, 85,
					1, 0, 0, 0,
					10, -76, (byte) myapp.tv1, (byte) myapp.tv2, (byte) myapp.tv3, (byte) myapp.tv4, (byte) myapp.tv5, 1,
					(byte) ri.getId(), 0, 0 });

		}
		// Both pending markers are set before sending, so a fast reply already finds the delete
		// case.
		myapp.msg_case = myapp.MSG_ROOM_HANDLE;
		msg_case = MSG_CASE_DELETE;
		showdialog(10000, "删除房间", "操作进行中请稍后.....", handler);
		myapp.sendSocket(msg);
	}

	public void closeme(View v) {
		InputMethodManager im = (InputMethodManager) getSystemService( 
				Context.INPUT_METHOD_SERVICE); 
		im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		finish();
	}

	public void setroom(View v) throws UnsupportedEncodingException {
		byte[] msg;
		String roomName = et_roomname.getText().toString();
		// length() counts UTF-16 code units, so at most 5 units give at most 10 bytes in UTF-16BE.
		// That always fits the 10-byte field below.
		if(roomName.length()>5){//房间名最多不得超过5个字
			Toast.makeText(EditRoomActivity.this,"房间名最多不得超过5个字", 
					Toast.LENGTH_LONG).show();
			return;
		}
		byte[] name_bytes = roomName.getBytes("UTF-16BE");
		
		// Fixed 10-byte name field, zero-padded. For example, a 2-character name fills bytes 0 to
		// 3 and leaves bytes 4 to 9 as 0.
		byte[] new_name_bytes = new byte[10];
		for (int i = 0; i < name_bytes.length; i++) {
			new_name_bytes[i] = name_bytes[i];
		}
		int id = ri.getId();
		// The version is read before sending; it is raised only when the success broadcast
		// arrives.
		int tv1_vr =myapp.tv1;
		if (!myapp.isLong_range_control) {

			msg = new byte[] { -86, 85,
					1, 1, 1, 1,
					14,-77,  1,(byte)tv1_vr, (byte) id, 
					new_name_bytes[0], new_name_bytes[1], new_name_bytes[2], new_name_bytes[3], new_name_bytes[4],
					new_name_bytes[5], new_name_bytes[6], new_name_bytes[7], new_name_bytes[8], new_name_bytes[9]};
		}else{
			msg = myapp.getSendMSG_forserver(new byte[] { -86, 85,
					1, 1, 1, 1,
					14,-77,  1,(byte)tv1_vr, (byte) id, 
					new_name_bytes[0], new_name_bytes[1], new_name_bytes[2], new_name_bytes[3], new_name_bytes[4],
					new_name_bytes[5], new_name_bytes[6], new_name_bytes[7], new_name_bytes[8], new_name_bytes[9]});
		}
		// Same order as deleteroom: markers first, then the dialog, then the socket send.
		myapp.msg_case = myapp.MSG_ROOM_HANDLE;
		msg_case = MSG_CASE_MODIFY;
		showdialog(10000, "修改房间数据", "操作进行中请稍后.....", handler);
		myapp.sendSocket(msg);
	}

	@Override
	protected void onResume() {

		super.onResume();

	}


	@Override
	protected void onStart() {

		super.onStart();
	}

	@Override
	protected void onDestroy() {

		EditRoomActivity.this.unregisterReceiver(myreciever);
		// The dialog is dismissed before the window goes away so it does not outlive the activity.
		if (mdialog != null && mdialog.isShowing()) {
			mdialog.dismiss();
		}
		super.onDestroy();
	}
	/**
	 * Opens the icon picker with request code 0; its answer arrives in onActivityResult.
	 */
	public void toroomiconselect(View v){
		Intent intent = new Intent(); 
		intent.setClass(this, RoomIconSelectActivity.class);
		startActivityUpForResult(intent, 0);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The switch looks at resultCode, not requestCode. A value of -1 (Activity.RESULT_OK)
		// leaves the icon alone, and any other code, including 0, is taken as a room type and an
		// index into arrroomicon.
		switch (resultCode) {
		case -1:
			break;

		default:
			img_roomicon.setImageResource(myapp.arrroomicon[resultCode]);
			newtype = resultCode;
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * A room-operation broadcast with extra "成功" becomes message 1, and one with "失败" becomes
	 * message 2. A null or other value is ignored, and GETLIST_SUCCESS becomes message 3.
	 */
	class myReciever extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
			if (action.equals("ixvemex.activity.HandleRoomActivity_Broadcast")) {
				String result = intent.getStringExtra("房间操作");
				if (result != null && result.equals("成功")) {
					Message msg = handler.obtainMessage();
					msg.what = 1;
					msg.sendToTarget();

				} else if (result != null && result.equals("失败")) {

					Message msg = handler.obtainMessage();
					msg.what = 2;
					msg.sendToTarget();
				}
			}else if (action.equals("ixvemex.Myapplication.GETLIST_SUCCESS")) {
				Message msg = handler.obtainMessage();
				msg.what = 3;
				msg.sendToTarget();
			}
		}

	}

}
