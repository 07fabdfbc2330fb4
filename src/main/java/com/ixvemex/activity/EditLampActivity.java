/*
 * Lets the user change or delete one device record from the application's shared device list,
 * chosen by the "position" extra. Saving (addlamp) and deleting (deletelamp) each build a byte
 * frame, record the pending operation in msg_case, show a timed progress dialog and send the frame
 * through myapp.sendSocket. The result comes back as a broadcast, which myReciever turns into a
 * handler message. On success the list is saved, a table version counter is bumped and the screen
 * closes. On failure the whole list is reloaded, and the reload's completion broadcast reopens
 * LampConfigActivity.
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvemex.MyApplication;
import com.ixvemex.R;
import com.ixvemex.model.LampItem;
import com.ixvemex.util.DataSPUtil;
import com.ixvemex.util.MyProgressDialog;

import java.io.UnsupportedEncodingException;

public class EditLampActivity extends BaseActivity {

	/**
	 * Receives the what codes 1 to 3 posted by myReciever and runs them on the main thread, so
	 * list and UI changes all happen there.
	 */
	Handler handler;
	MyProgressDialog mdialog;
	/**
	 * The record being edited is the same object stored in myapp.arrli, so the setters in addlamp
	 * change the shared list directly, before any reply arrives.
	 */
	LampItem li;
	TextView tv_lampid, tv_lamproom, tv_lamptype;
	EditText et_lampname;
	CheckBox cb_lampislike;
	myReciever myreciever;
	MyApplication myapp;
	/**
	 * Type index shown in tv_lamptype; it starts as li's type and only a request code 1 result
	 * replaces it.
	 */
	int newtype = -1;
	/**
	 * Room id for the device; it starts as li's room and is replaced by a room picked in
	 * selectlamproom. addlamp writes it into li and into the last byte of the frame.
	 */
	int newformroon = -1;
	/**
	 * MSG_MODIFY and MSG_DELETE are the values stored in msg_case, so a success broadcast knows
	 * whether to keep an edit or remove li.
	 */
	int MSG_MODIFY = 1000;
	int MSG_DELETE = 2000;
	/**
	 * Stays 0 while nothing is pending; handler case 1 does nothing unless this matches one of the
	 * two operations.
	 */
	int msg_case;
	/**
	 * Every handled message resets this to 0; the timeout listener sends message 4 only when it is
	 * above 3.
	 */
	int count_timeout = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editlamp);
		myapp = (MyApplication) getApplication();
		myreciever = new myReciever();
		IntentFilter filter = new IntentFilter();
		filter.addAction("ixvemex.activity.AddLampActivity_Broadcast");
		filter.addAction("ixvemex.Myapplication.GETLIST_SUCCESS");
		// Listens for operation result and list-reload broadcasts for the whole life of the
		// screen.
		registerLocalReceiver(myreciever, filter);
		// Assumes the caller always puts a "position" extra, which indexes myapp.arrli.
		int position = getIntent().getExtras().getInt("position");
		try {
			li = myapp.arrli.get(position);
		} catch (Exception e) {

		}
		tv_lampid = (TextView) findViewById(R.id.tv_lampid);
		tv_lampid.setText(li.getId() + "");
		tv_lamptype = (TextView) findViewById(R.id.tv_lamptype);
		newtype = li.getType();
		// The type index doubles as an index into myapp.arrlampname for the display name.
		tv_lamptype.setText(myapp.arrlampname[newtype]);
		tv_lamproom = (TextView) findViewById(R.id.tv_lamproom);
		newformroon = li.getFromroom();
		// Linear search of the room list by id. If no room matches, tv_lamproom stays empty and
		// addlamp refuses to save until a room is picked.
		for (int i = 0; i < myapp.arrri.size(); i++) {
			if (newformroon == myapp.arrri.get(i).getId()) {
				tv_lamproom.setText(myapp.arrri.get(i).getRoomName());
				break;
			}
		}
		et_lampname = (EditText) findViewById(R.id.et_lampname);
		et_lampname.setText(li.getName().trim());
		cb_lampislike = (CheckBox) findViewById(R.id.cb_lampislike);
		if (li.isLike()) {
			cb_lampislike.setChecked(true);
		} else {
			cb_lampislike.setChecked(false);
		}
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The codes match myReciever: 1 the device operation succeeded, 2 it failed, 3 the
				// list reload finished.
				switch (msg.what) {
				case 1:// 设备操作成功
					// A success broadcast that arrives while msg_case is 0 falls through both
					// branches and is ignored.
					if (msg_case == MSG_MODIFY) {
						count_timeout = 0;
						msg_case = 0;
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(getCurrentFocus()
								.getWindowToken(), 0);
						DataSPUtil util = new DataSPUtil(EditLampActivity.this);
						// For an edit, li's new values are already inside myapp.arrli because it
						// is the same object, so saving the list saves the change.
						util.setarrlifronsp(myapp.arrli);
						// Same grouping as addlamp: types 3, 5 and 8 send tv3 in their frames and
						// bump tv3 here, while every other type uses tv2.
						switch (li.getType()) {
						case 3:// 空调
						case 5:// 电视
						case 8:// 音乐
							myapp.tv3 = myapp.tv3 + 1;
							break;
						default:
							myapp.tv2 = myapp.tv2 + 1;
							break;
						}
						// The bumped counters go back to the application; later frames embed tv1
						// to tv5, as deletelamp shows.
						myapp.setTableVersion(myapp.tv1, myapp.tv2, myapp.tv3,
								myapp.tv4, myapp.tv5);

						Toast.makeText(EditLampActivity.this, "修改成功", Toast.LENGTH_LONG).show();
						finish();
					}else if(msg_case == MSG_DELETE){
						count_timeout = 0;
						msg_case = 0;
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(getCurrentFocus()
								.getWindowToken(), 0);
						DataSPUtil util = new DataSPUtil(EditLampActivity.this);
						// li is removed before the list is saved, so the stored list no longer
						// holds the deleted device.
						myapp.arrli.remove(li);
						util.setarrlifronsp(myapp.arrli);
						switch (li.getType()) {
						case 3:// 空调
						case 5:// 电视
						case 8:// 音乐
							myapp.tv3 = myapp.tv3 + 1;
							break;
						default:
							myapp.tv2 = myapp.tv2 + 1;
							break;
						}
						myapp.setTableVersion(myapp.tv1, myapp.tv2, myapp.tv3,
								myapp.tv4, myapp.tv5);
						
						Toast.makeText(EditLampActivity.this, "删除成功", Toast.LENGTH_LONG).show();
						finish();
					}
					break;
				// After a failure the local record may no longer match the device, so the full
				// list is reloaded; the reload's completion arrives as case 3.
				case 2:// 设备操作失败，重新获取列表
					count_timeout = 0;
					getList();
					InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					im.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(), 0);
					break;
				// The list is now fresh, so this screen's copy of li may be stale. The device
				// configuration screen is restarted and this one closes.
				case 3:// 数据更新完毕
					count_timeout = 0;
					if (mdialog != null && mdialog.isShowing())
						mdialog.dismiss();
					Toast.makeText(EditLampActivity.this, "数据更新完毕", Toast.LENGTH_LONG).show();
					Intent intent = new Intent(EditLampActivity.this,
							LampConfigActivity.class);
					startActivity(intent);
					finish();
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * 返回
	 * 
	 * @param v
	 */
	public void closeme(View v) {
		// Hides the soft keyboard before leaving, using the focused view's window token.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		finish();
	}

	/**
	 * Asks the application for a fresh list with true and shows a dialog. The GETLIST_SUCCESS
	 * broadcast then leads to handler case 3.
	 */
	private void getList() {
		myapp.getList(true);
		showdialog(10000, "数据有更新", "更新数据中", handler);
	}

	/**
	 * Keeps one dialog instance per screen. A later call dismisses it if it is showing and swaps
	 * in a new timeout listener instead of creating a second dialog.
	 */
	private void showdialog(int timeout, String title, String msg,
			final Handler callback) {
		if (mdialog == null) {
			mdialog = MyProgressDialog.createProgressDialog(this, timeout,
					new MyProgressDialog.OnTimeOutListener() {

						@Override
						public void onTimeOut(ProgressDialog dialog) {
							Toast.makeText(EditLampActivity.this, "操作超时", Toast.LENGTH_SHORT)
									.show();
							// On timeout this overwrites the MSG_LAMP_HANDLE mark set just before
							// sending.
							myapp.msg_case = -1;
							// Because handler messages reset count_timeout to 0, message 4 goes to
							// the callback only while the count is above 3.
							if (count_timeout > 3) {
								callback.sendEmptyMessage(4);
							}
						}
					});
		} else {
			if (mdialog.isShowing())
				mdialog.dismiss();
			mdialog.setTimeOut(timeout,
					new MyProgressDialog.OnTimeOutListener() {

						@Override
						public void onTimeOut(ProgressDialog dialog) {
							Toast.makeText(EditLampActivity.this, "操作超时", Toast.LENGTH_SHORT)
									.show();
							// Same timeout behaviour as the listener given to a newly created
							// dialog.
							myapp.msg_case = -1;
							if (count_timeout > 3) {
								callback.sendEmptyMessage(4);
							}
						}
					});
		}
		mdialog.setTitle(title);
		mdialog.setMessage(msg);
		// The back key can close the dialog, but a touch outside it cannot.
		mdialog.setCancelable(true);
		mdialog.setCanceledOnTouchOutside(false);
		mdialog.show();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		// The receiver is registered once in onCreate and unregistered here.
		unregisterReceiver(myreciever);
		if (mdialog != null && mdialog.isShowing()) {
			mdialog.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * Only the two registered actions are acted on. An operation result extra that is missing, or
	 * is anything other than "成功" or "失败", posts no message.
	 */
	class myReciever extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("ixvemex.activity.AddLampActivity_Broadcast")) {// 设备操作结果广播
				String result = intent.getStringExtra("设备操作");
				if (result != null && result.equals("成功")) {
					Message msg = handler.obtainMessage();// 操作成功
					msg.what = 1;
					msg.sendToTarget();
				} else if (result != null && result.equals("失败")) {
					Message msg = handler.obtainMessage();// 操作失败
					msg.what = 2;
					msg.sendToTarget();
				}
			} else if (action.equals("ixvemex.Myapplication.GETLIST_SUCCESS")) {// 获取设备列表成功的广播
				Message msg = handler.obtainMessage();// 数据更新成功
				msg.what = 3;
				msg.sendToTarget();
			}
		}

	}

	/**
	 * 删除设备
	 * 
	 * @param v
	 */
	public void deletelamp(View v) {
		// All three start at -1. A type outside 0 to 14 leaves them there, and the guard below
		// then sends nothing.
		int table_id = -1;// 表号
		int id = -1;// 设备id号
		int type = -1;// 设备类型
		switch (li.getType()) {
		case 0:// 原褀灯
			table_id = 2;
			id = li.getId();
			type = 1;
			break;
		case 1:// 低光度LED灯
			table_id = 2;
			id = li.getId();
			type = 102;
			break;
		case 2:// 高光度LED灯
			table_id = 2;
			id = li.getId();
			type = 101;
			break;
		case 3:// 空调
			table_id = 3;
			// Types 3, 5 and 8 send the stored id minus a fixed offset: 240, 250 and 260
			// respectively. For example, an air conditioner stored as 243 goes out as 3.
			id = li.getId() - 240;
			type = 3;
			break;
		case 4:// 单调光灯
			table_id = 2;
			id = li.getId();
			type = 103;
			break;
		case 5:// 电视
			table_id = 3;
			id = li.getId() - 250;
			type = 2;
			break;
		case 6:// 电扇（不调速，普通电扇）
			table_id = 2;
			id = li.getId();
			type = 201;
			break;
		case 7:// 电扇（风力可调）
			table_id = 2;
			id = li.getId();
			type = 202;
			break;
		case 8:// 音乐（不带音量调节）
			table_id = 3;
			id = li.getId() - 260;
			type = 4;
			break;
		case 9:// 电吹风（不调热强调） 只开关。
			table_id = 2;
			id = li.getId() ;
			type = 221;
			break;
		case 10:// 电吹风（可调热强）
			table_id = 2;
			id = li.getId();
			type = 222;
			break;
		case 11:// 倍泰摄像头AT822S功能摄像头
			table_id = 2;
			id = li.getId();
			type = 203;
			break;
		case 12:// 倍泰摄像头AT822W功能摄像头
			table_id = 2;
			id = li.getId();
			type = 204;
			break;
		case 13:// 单燃气灶
			table_id = 2;
			id = li.getId();
			type = 223;
			break;
		case 14:// 燃气灶
			table_id = 2;
			id = li.getId();
			type = 224;
			break;
		}
		// Sends only when the switch matched a known type.
		if(table_id!=-1&&id!=-1&&type!=-1){
			byte[] msg;
			// In direct mode the frame is sent raw. In long-range mode the same bytes are wrapped
			// by myapp.getSendMSG_forserver first.
			if(!myapp.isLong_range_control){
				// The frame carries all five table versions, then the table id, remoter id, device
				// id and type code chosen above.
				msg = new byte[] { (byte) 0xAA, (byte) 0x55, (byte) 0x01,
						(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x0A,
						(byte) 0xB4, (byte) myapp.tv1, (byte) myapp.tv2,(byte) myapp.tv3,
						(byte) myapp.tv4,(byte) myapp.tv5,
						(byte) table_id,(byte) li.getRemoter_id(),
						(byte) id,  (byte) type };
			}else{
				msg = myapp.getSendMSG_forserver(new byte[] { (byte) 0xAA, (byte) 0x55, (byte) 0x01,
				(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x0A,
				(byte) 0xB4, (byte) myapp.tv1, (byte) myapp.tv2,(byte) myapp.tv3,
				(byte) myapp.tv4,(byte) myapp.tv5,
				(byte) table_id,(byte) li.getRemoter_id(),
				(byte) id,  (byte) type });
			}
			// Both marks are set before sending: myapp.msg_case for the application, and msg_case
			// so that handler case 1 removes li.
			myapp.msg_case = myapp.MSG_LAMP_HANDLE;
			msg_case = MSG_DELETE;
			showdialog(10000, "删除设备", "数据发送中请稍后......", handler);
			myapp.sendSocket(msg);
		}
		
	}

	/**
	 * Save action: checks the inputs, writes the name, favourite flag and room into li, then sends
	 * a modify frame picked by li's type.
	 */
	public void addlamp(View v) throws UnsupportedEncodingException {
		// A strid of "error" marks a record past the device limit, so saving is refused.
		if (li.getStrid().equals("error")) {// 设备数量超过上限
			Toast.makeText(this, "设备数量超过上限，请删除后再次添加！", Toast.LENGTH_LONG).show();
			return;
		}else if(tv_lamptype.getText().length()==0){
			Toast.makeText(this, "请选择设备类型！", Toast.LENGTH_LONG).show();
			return;
		}else if(tv_lamproom.getText().length()==0){
			Toast.makeText(this, "请选择设备所属房间！", Toast.LENGTH_LONG).show();
			return;
		}
		String liName = et_lampname.getText().toString();
		// The limit counts chars. Five chars encode to ten UTF-16BE bytes, which exactly fills
		// new_name_bytes.
		if (liName.length() > 5) {
			Toast.makeText(this, "设备名最多不得超过5个字", Toast.LENGTH_LONG).show();
			return;
		}
		li.setName(liName);

		// Each char takes two bytes here. For example, a two-char name gives four bytes, and slots
		// 4 to 9 of new_name_bytes stay zero as padding.
		byte[] name_bytes = liName.getBytes("UTF-16BE");
		byte[] new_name_bytes = new byte[10];
		for (int i = 0; i < name_bytes.length; i++) {
			new_name_bytes[i] = name_bytes[i];
		}

		// Sets li's favourite flag from the checkbox.
		if (cb_lampislike.isChecked()) {
			li.setLike(true);
		} else {
			li.setLike(false);
		}
		// These writes land in the shared list at once. If the operation fails, handler case 2
		// reloads the list from the source.
		li.setFromroom(newformroon);
		myapp.msg_case = myapp.MSG_LAMP_HANDLE;
		byte[] msg;
		// Types 3, 5 and 8 use remoter id 2, tv3, table byte 0x03, an offset id and a fixed type
		// byte. Every other type uses remoter id 1, tv2, table byte 0x02, the raw id and the
		// mapped type code.
		switch (li.getType()) {
		case 3:// 空调
			// Set before the frame is built, because the frame reads getRemoter_id.
			li.setRemoter_id(2);
			if(!myapp.isLong_range_control){
				msg = new byte[] { (byte) 0xAA, (byte) 0x55, (byte) 0x01,
						(byte) 0x01, (byte) 0x01, (byte) 0x01, (byte) 0x11,
						(byte) 0xB3, (byte) 0x03, (byte) myapp.tv3, 
						(byte) li.getRemoter_id(),
						(byte) (li.getId() - 240), (byte) 0x03, new_name_bytes[0],
						new_name_bytes[1], new_name_bytes[2], new_name_bytes[3],
						new_name_bytes[4], new_name_bytes[5], new_name_bytes[6],
						new_name_bytes[7], new_name_bytes[8], new_name_bytes[9],
						(byte) (newformroon) };
			}else{
				msg = myapp.getSendMSG_forserver(new byte[] { (byte) 0xAA, (byte) 0x55, (byte) 0x01,
						(byte) 0x01, (byte) 0x01, (byte) 0x01, (byte) 0x11,
						(byte) 0xB3, (byte) 0x03, (byte) myapp.tv3, 
						(byte) li.getRemoter_id(),
						(byte) (li.getId() - 240), (byte) 0x03, new_name_bytes[0],
						new_name_bytes[1], new_name_bytes[2], new_name_bytes[3],
						new_name_bytes[4], new_name_bytes[5], new_name_bytes[6],
						new_name_bytes[7], new_name_bytes[8], new_name_bytes[9],
						(byte) (newformroon) });
			}
			
			// Marks the pending edit so that a success broadcast saves the list and closes the
			// screen.
			msg_case = MSG_MODIFY;
			showdialog(10000, "修改设备", "数据发送中请稍后......", handler);
			myapp.sendSocket(msg);
			break;
		case 5:// 电视

			// Same shape as the type 3 frame, with offset 250 and type byte 0x02.
			li.setRemoter_id(2);
			if(!myapp.isLong_range_control){
				msg = new byte[] { (byte) 0xAA, (byte) 0x55, (byte) 0x01,
						(byte) 0x01, (byte) 0x01, (byte) 0x01, (byte) 0x11,
						(byte) 0xB3, (byte) 0x03, (byte) myapp.tv3,
						(byte) li.getRemoter_id(), 
						(byte) (li.getId() - 250),(byte) 0x02,new_name_bytes[0],
						new_name_bytes[1], new_name_bytes[2], new_name_bytes[3],
						new_name_bytes[4], new_name_bytes[5], new_name_bytes[6],
						new_name_bytes[7], new_name_bytes[8], new_name_bytes[9],
						(byte) (newformroon) };
			 }else{
				 msg = myapp.getSendMSG_forserver(new byte[] { (byte) 0xAA, (byte) 0x55, (byte) 0x01,
							(byte) 0x01, (byte) 0x01, (byte) 0x01, (byte) 0x11,
							(byte) 0xB3, (byte) 0x03, (byte) myapp.tv3,
							(byte) li.getRemoter_id(), 
							(byte) (li.getId() - 250),(byte) 0x02,new_name_bytes[0],
							new_name_bytes[1], new_name_bytes[2], new_name_bytes[3],
							new_name_bytes[4], new_name_bytes[5], new_name_bytes[6],
							new_name_bytes[7], new_name_bytes[8], new_name_bytes[9],
							(byte) (newformroon) });
			}
			
			// Same pending-edit mark as in the type 3 branch.
			msg_case = MSG_MODIFY;
			showdialog(10000, "修改设备", "数据发送中请稍后......", handler);
			myapp.sendSocket(msg);
			break;
		case 8:// 音乐

			// Same shape as the type 3 frame, with offset 260 and type byte 0x04.
			li.setRemoter_id(2);

			if(!myapp.isLong_range_control){
				msg = new byte[] { (byte) 0xAA, (byte) 0x55, (byte) 0x01,
						(byte) 0x01, (byte) 0x01, (byte) 0x01, (byte) 0x11,
						(byte) 0xB3, (byte) 0x03, (byte) myapp.tv3,
						(byte) li.getRemoter_id(), 
						(byte) (li.getId() - 260),(byte) 0x04,new_name_bytes[0],
						new_name_bytes[1], new_name_bytes[2], new_name_bytes[3],
						new_name_bytes[4], new_name_bytes[5], new_name_bytes[6],
						new_name_bytes[7], new_name_bytes[8], new_name_bytes[9],
						(byte) (newformroon) };
			}else{
				msg = myapp.getSendMSG_forserver(new byte[] { (byte) 0xAA, (byte) 0x55, (byte) 0x01,
						(byte) 0x01, (byte) 0x01, (byte) 0x01, (byte) 0x11,
						(byte) 0xB3, (byte) 0x03, (byte) myapp.tv3, 
						(byte) li.getRemoter_id(),
						(byte) (li.getId() - 260),(byte) 0x04,new_name_bytes[0],
						new_name_bytes[1], new_name_bytes[2], new_name_bytes[3],
						new_name_bytes[4], new_name_bytes[5], new_name_bytes[6],
						new_name_bytes[7], new_name_bytes[8], new_name_bytes[9],
						(byte) (newformroon) });
			}
			
			// Same pending-edit mark as in the type 3 branch.
			msg_case = MSG_MODIFY;
			showdialog(10000, "修改设备", "数据发送中请稍后......", handler);
			myapp.sendSocket(msg);
			break;
		default:// 其它设备
			// Every type not handled above goes through this branch with remoter id 1.
			li.setRemoter_id(1);
			// Maps the local type index to the code sent in the frame. A result of -1 means the
			// type is unknown, and the method returns without sending or showing a dialog.
			int sendlamptyep = get_send_lamp_type(li);
			if (sendlamptyep == -1) {
				return;
			}

			if(!myapp.isLong_range_control){
				// Same layout as the branches above, but with table byte 0x02, tv2, the unmodified
				// id and the mapped type code.
				msg = new byte[] { (byte) 0xAA, (byte) 0x55, (byte) 0x01,
						(byte) 0x01, (byte) 0x01, (byte) 0x01, (byte) 0x11,
						(byte) 0xB3, (byte) 0x02, (byte) myapp.tv2, 
						(byte) li.getRemoter_id(),(byte) li.getId(),
						(byte) sendlamptyep, new_name_bytes[0],
						new_name_bytes[1], new_name_bytes[2], new_name_bytes[3],
						new_name_bytes[4], new_name_bytes[5], new_name_bytes[6],
						new_name_bytes[7], new_name_bytes[8], new_name_bytes[9],
						(byte) (newformroon) };
			}else{
				msg = myapp.getSendMSG_forserver(new byte[] { (byte) 0xAA, (byte) 0x55, (byte) 0x01,
						(byte) 0x01, (byte) 0x01, (byte) 0x01, (byte) 0x11,
						(byte) 0xB3, (byte) 0x02, (byte) myapp.tv2, 
						(byte) li.getRemoter_id(),(byte) li.getId(),
						(byte) sendlamptyep, new_name_bytes[0],
						new_name_bytes[1], new_name_bytes[2], new_name_bytes[3],
						new_name_bytes[4], new_name_bytes[5], new_name_bytes[6],
						new_name_bytes[7], new_name_bytes[8], new_name_bytes[9],
						(byte) (newformroon) });
			}
			
			
			// Same pending-edit mark as in the type 3 branch.
			msg_case = MSG_MODIFY;
			showdialog(10000, "修改设备", "数据发送中请稍后......", handler);
			myapp.sendSocket(msg);
			break;
		}

	}

	/**
	 * 通过手机端设备的类型来对应给服务器端发送的标识
	 * 
	 * @param li
	 *            设备编辑界面的设备信息对象LampItem
	 * @return 服务器对应的设备标识
	 */
	private int get_send_lamp_type(LampItem li) {
		// Lookup from local type index to wire type code; these codes are the same ones deletelamp
		// uses. Example: index 1 maps to 102 and index 2 to 101.
		int sendlamptype = -1;
		switch (li.getType()) {
		case 0:// 原褀灯
			sendlamptype = 1;
			break;
		case 1:// 低光度LED灯
			sendlamptype = 102;
			break;
		case 2:// 高光度LED灯
			sendlamptype = 101;
			break;
		case 3:// 空调
			sendlamptype = 3;
			break;
		case 4:// 单调光灯
			sendlamptype = 103;
			break;
		case 5:// 电视
			sendlamptype = 2;
			break;
		case 6:// 电扇（不调速，普通电扇）
			sendlamptype = 201;
			break;
		case 7:// 电扇（风力可调）
			sendlamptype = 202;
			break;
		case 8:// 音乐（不带音量调节）
			sendlamptype = 4;
			break;
		case 9:// 电吹风（不可调热强）
			sendlamptype = 221;
			break;
		case 10:// 电吹风（可调热强）
			sendlamptype = 222;
			break;
		case 11:// 倍泰摄像头AT822S功能摄像头
			sendlamptype = 203;
			break;
		case 12:// 倍泰摄像头AT822W功能摄像头
			sendlamptype = 204;
			break;
		case 13:// 单燃气灶
			sendlamptype = 223;
			break;
		case 14:// 燃气灶
			sendlamptype = 224;
			break;
		}
		return sendlamptype;
	}

	/**
	 * The type cannot be edited here; the user is told to delete the device and create it again.
	 */
	public void selectlamptype(View v) {
		Toast.makeText(this, "设备类型不可修改，请删除后新建设备", Toast.LENGTH_LONG).show();
	}

	/**
	 * Opens the room picker with request code 0; its result code carries the chosen room's index.
	 */
	public void selectlamproom(View v) {
		Intent intent = new Intent();
		intent.setClass(this, LampSelectRoomActivity.class);
		startActivityUpForResult(intent, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 0) {
			switch (resultCode) {
			// A result code of -1 leaves the room unchanged. Any other value is used as an index
			// into myapp.arrri, both for the displayed name and for newformroon.
			case -1:
				break;
			default:
				tv_lamproom.setText(myapp.arrri.get(resultCode).getRoomName());
				newformroon = myapp.arrri.get(resultCode).getId();
				break;
			}
		}
		// Request code 1 treats the result code as a type index into myapp.arrlampname and stores
		// it in newtype.
		if (requestCode == 1) {
			switch (resultCode) {
			case -1:
				break;
			default:
				tv_lamptype.setText(myapp.arrlampname[resultCode]);
				newtype = resultCode;
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
