/*
 * Collects a new security device's type, room, name, alarm flag and optional event, sends it as a
 * byte packet through myapp.sendSocket, and records it locally only after a broadcast reports
 * success. addlamp checks the inputs, builds the packet, opens a timed progress dialog and sends.
 * myReciever turns broadcasts into handler messages 1 to 3. On success (1) the item is appended to
 * myapp.arrse, persisted and the second table version bumped. On failure (2) the device list is
 * reloaded, and when that reload is reported (3) the screen hands over to SecurityConfigActivity.
 */
package com.ixvemex.activity;

import android.app.Activity;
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvemex.MyApplication;
import com.ixvemex.R;
import com.ixvemex.model.SecurityItem;
import com.ixvemex.util.DataSPUtil;
import com.ixvemex.util.MyProgressDialog;

import java.io.UnsupportedEncodingException;

public class AddSecurityActivity extends BaseActivity {
	MyApplication myapp;
	/**
	 * Reset to 0 by handler messages 1 and 2; the timeout listener sends message 4 only once this
	 * exceeds 3.
	 */
	int count_timeout = 0;
	myReciever myreciever;
	Handler handler;
	MyProgressDialog mdialog;
	Button btn_delete;
	SecurityItem si;
	TextView tv_event;
	TextView tv_securitytitle;
	TextView tv_lamptype;
	TextView tv_lamproom;

	EditText et_lampname;
	CheckBox cb_ifalarm;
	CheckBox cb_ifrecievemsg;
	TextView tv_lampid;
	/**
	 * Event id sent as the last packet byte; 0 when no event was chosen or the choice was cleared
	 * with result -2.
	 */
	private int seteventid = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_security);
		myapp = (MyApplication) getApplication();
		btn_delete = (Button) findViewById(R.id.btn_delete);
		btn_delete.setVisibility(View.GONE);
		tv_event = (TextView) findViewById(R.id.tv_event);
		// Its getId value is shown, used as the default name suffix and sent as the id byte of the
		// packet.
		si = new SecurityItem(this);
		si.setStr_id("000000");
		si.setIf_set(1);
		si.setIf_log(true);

		tv_securitytitle = (TextView) findViewById(R.id.tv_securitytitle);
		tv_securitytitle.setText("添加安防");
		tv_lampid = (TextView) findViewById(R.id.tv_lampid);
		tv_lampid.setText(si.getId() + "");
		tv_lamptype = (TextView) findViewById(R.id.tv_lamptype);
		tv_lamproom = (TextView) findViewById(R.id.tv_lamproom);
		et_lampname = (EditText) findViewById(R.id.et_lampname);
		cb_ifalarm = (CheckBox) findViewById(R.id.cb1);
		cb_ifrecievemsg = (CheckBox) findViewById(R.id.cb2);
		cb_ifalarm.setChecked(true);
		cb_ifrecievemsg.setChecked(true);

		et_lampname.setHint("请输入设备名称");
		et_lampname.setText("安防设备" + si.getId());

		myreciever = new myReciever();
		IntentFilter filter = new IntentFilter();
		filter.addAction("ixvemex.activity.AddLampActivity_Broadcast");
		filter.addAction("ixvemex.Myapplication.GETLIST_SUCCESS");
		// Both actions reach myReciever, which only forwards them to the handler as message codes.
		registerLocalReceiver(myreciever, filter);

		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 1:
					count_timeout = 0;
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(), 0);

					DataSPUtil util = new DataSPUtil(AddSecurityActivity.this);
					// 数组下标要做对应位移
					si.setDevice_type(get_send_lamp_type(si));
					si.setEvent_num(seteventid);
					if (cb_ifalarm.isChecked())
						si.setIf_set(1);
					else
						si.setIf_set(0);
					// The item is added to myapp.arrse and written through DataSPUtil only here,
					// after the success broadcast, so a failed or timed-out send leaves the stored
					// list as it was.
					myapp.arrse.add(si);
					util.setarrsefronsp(myapp.arrse);
					// tv2 is bumped and all five versions saved; the next addlamp packet carries
					// this new tv2 value.
					myapp.tv2++;
					myapp.setTableVersion(myapp.tv1, myapp.tv2, myapp.tv3,
							myapp.tv4, myapp.tv5);

					Toast.makeText(AddSecurityActivity.this, "操作成功", Toast.LENGTH_LONG).show();
					finish();
					break;
				case 2:
					count_timeout = 0;
					// On failure the list is reloaded under a new progress dialog; message 3
					// follows once the reload broadcast arrives.
					getList();
					InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					im.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(), 0);
					break;
				case 3:
					if (mdialog != null) {
						if (mdialog.isShowing())
							mdialog.dismiss();
					}
					// Clears the timeout flag before moving on, so it does not carry over into
					// SecurityConfigActivity.
					myapp.isConnectTimeOut = false;
					Toast.makeText(AddSecurityActivity.this, "数据更新完毕，请重新添加",
							Toast.LENGTH_LONG).show();
					Intent intent = new Intent(AddSecurityActivity.this,
							SecurityConfigActivity.class);
					startActivity(intent);
					finish();
					break;
				default:
					break;
				}
			};
		};

	}

	public void closeme(View v) {
		InputMethodManager im = (InputMethodManager) AddSecurityActivity.this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		finish();
	}

	public void selectlamproom(View v) {
		Intent intent = new Intent();
		intent.setClass(this, LampSelectRoomActivity.class);
		startActivityUpForResult(intent, 0);
	}

	public void selectlamptype(View v) {
		Intent intent = new Intent();
		intent.setClass(this, SecuritySelectTypeActivity.class);
		startActivityUpForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode doubles as a list index and RESULT_OK (-1) means nothing was picked; for
		// example resultCode 2 selects myapp.arrri.get(2) and stores that room's id.
		if (requestCode == 0) {
			switch (resultCode) {
			case Activity.RESULT_OK:
				break;
			default:
				tv_lamproom.setText(myapp.arrri.get(resultCode).getRoomName());
				si.setFrom_room(myapp.arrri.get(resultCode).getId());
				break;
			}
		}
		if (requestCode == 1) {
			switch (resultCode) {
			case Activity.RESULT_OK:
				break;
			default:
				// Stores the raw 0 to 7 index; get_send_lamp_type turns it into the send code when
				// the packet is built.
				tv_lamptype.setText(myapp.securitylamps[resultCode]);
				si.setDevice_type(resultCode);
				tv_lampid.setText(si.getId() + "");
				break;
			}
		}
		if (requestCode == 2) {
			switch (resultCode) {
			case Activity.RESULT_OK:
				break;
			// -2 clears the event choice; any other code except -1 indexes myapp.arrei.
			case -2:
				seteventid = 0;
				tv_event.setText("未设置");
				break;
			default:
				seteventid = myapp.arrei.get(resultCode).getId();
				if (myapp.find_eventitembyid(seteventid) != null) {
					tv_event.setText(myapp.find_eventitembyid(seteventid).getName());
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Maps index 0 to 7 onto the consecutive codes 0xe7 to 0xee, for example 3 gives 0xea; any
	 * other value gives -1, which addlamp treats as nothing to send.
	 */
	private int get_send_lamp_type(SecurityItem si) {
		int sendlamptype = -1;
		switch (si.getDevice_type()) {
		case 0:
			sendlamptype = 0xe7;
			break;
		case 1:
			sendlamptype = 0xe8;
			break;
		case 2:
			sendlamptype = 0xe9;
			break;
		case 3:
			sendlamptype = 0xea;
			break;
		case 4:
			sendlamptype = 0xeb;
			break;
		case 5:
			sendlamptype = 0xec;
			break;
		case 6:
			sendlamptype = 0xed;
			break;
		case 7:
			sendlamptype = 0xee;
			break;
		default:
			break;
		}
		return sendlamptype;
	}

	private void showdialog(int timeout, String title, String msg,
			final Handler callback) {
		// The first call creates the dialog; later calls reuse it, dismissing it if shown and
		// replacing the timeout and listener.
		if (mdialog == null) {
			mdialog = MyProgressDialog.createProgressDialog(
					AddSecurityActivity.this, timeout, new MyProgressDialog.OnTimeOutListener() {

						@Override
						public void onTimeOut(ProgressDialog dialog) {
							Toast.makeText(AddSecurityActivity.this, "操作超时",
									Toast.LENGTH_SHORT).show();
							myapp.msg_case = -1;
							// A timeout always toasts and resets msg_case to -1, but posts message
							// 4 only once count_timeout exceeds 3.
							if (count_timeout > 3) {
								callback.sendEmptyMessage(4);
							}
						}
					});
		} else {
			if (mdialog.isShowing()) {
				mdialog.dismiss();
			}
			mdialog.setTimeOut(timeout, new MyProgressDialog.OnTimeOutListener() {

				@Override
				public void onTimeOut(ProgressDialog dialog) {
					Toast.makeText(AddSecurityActivity.this, "操作超时",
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
		mdialog.setCancelable(true);
		// 设置点击别的地方无法取消（控制dilog的关闭，否则别的地方点不了）
		mdialog.setCanceledOnTouchOutside(false);
		mdialog.show();
	}

	private void getList() {
		myapp.getList(true);
		// The dialog uses a 10 second timeout.
		showdialog(10 * 1000, "数据有更新", "更新数据中", handler);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		// This releases the receiver registered in onCreate.
		unregisterReceiver(myreciever);
		if (mdialog != null) {
			if (mdialog.isShowing())
				mdialog.dismiss();
		}
		super.onDestroy();
	}

	public void addlamp(View v) throws UnsupportedEncodingException {
		// Each check toasts and returns before anything is sent or si's alarm flag is changed.
		if (si.getError().equals("error")) {
			Toast.makeText(this, "设备数量超过上限，请删除后再次添加！", Toast.LENGTH_LONG).show();
			return;
		}
		if (tv_lamptype.getText().length() == 0) {
			Toast.makeText(this, "请选择设备类型！", Toast.LENGTH_LONG).show();
			return;
		}
		if (tv_lamproom.getText().length() == 0) {
			Toast.makeText(this, "请选择设备所属房间！", Toast.LENGTH_LONG).show();
			return;
		}
		String liName = et_lampname.getText().toString();
		si.setDevice_name(liName);
		// Five characters encode to at most ten UTF-16BE bytes; for example a two-character name
		// gives 4 bytes and slots 4 to 9 stay zero.
		if (liName.length() <= 5) {
			byte[] name_bytes = liName.getBytes("UTF-16BE");
			byte[] new_name_bytes = new byte[10];
			for (int i = 0; i < name_bytes.length; i++) {
				new_name_bytes[i] = name_bytes[i];
			}
			if (cb_ifalarm.isChecked())
				si.setIf_set(1);
			else
				si.setIf_set(0);

			byte[] msg_others = null;

			// msg_case is set before sending; a dialog timeout resets it to -1.
			myapp.msg_case = myapp.MSG_LAMP_HANDLE;
			int sendlamptyep = get_send_lamp_type(si);
			// With -1 no packet is sent and no dialog appears.
			if (sendlamptyep != -1) {
				if (!myapp.isLong_range_control) {
					// After the fixed leading bytes come tv2, the item id, three zeros, the type
					// code, the ten name bytes, the alarm flag, the room id and the event id, each
					// int cut to one byte.
					msg_others = new byte[] { (byte) 0xaa, (byte) 0x55, 1, 1, 1, 1, 0x15, (byte) 0xb3, 6, (byte) myapp.tv2, (byte) si.getId(), 0, 0, 0, (byte) sendlamptyep, new_name_bytes[0], new_name_bytes[1], new_name_bytes[2], new_name_bytes[3], new_name_bytes[4], new_name_bytes[5], new_name_bytes[6], new_name_bytes[7], new_name_bytes[8], new_name_bytes[9], (byte) si.getIf_set(), (byte) si.getFrom_room(), (byte) seteventid };
				} else {
					// In long-range mode the same payload is handed to getSendMSG_forserver and
					// its result is sent instead.
					msg_others = myapp.getSendMSG_forserver(new byte[] { (byte) 0xaa, (byte) 0x55, 1, 1, 1, 1, 0x15, (byte) 0xb3, 6, (byte) myapp.tv2, (byte) si.getId(), 0, 0, 0, (byte) sendlamptyep, new_name_bytes[0], new_name_bytes[1], new_name_bytes[2], new_name_bytes[3], new_name_bytes[4], new_name_bytes[5], new_name_bytes[6], new_name_bytes[7], new_name_bytes[8], new_name_bytes[9], (byte) si.getIf_set(), (byte) si.getFrom_room(), (byte) seteventid });
				}
				// The dialog is opened before the send and stays up until a broadcast result or
				// its 10 second timeout.
				showdialog(10 * 1000, "添加设备", "数据发送中请稍后......", handler);
				myapp.sendSocket(msg_others);
			}
		} else {
			Toast.makeText(this, "设备名最多不得超过5个字", Toast.LENGTH_LONG).show();
		}
	}

	public void setevent(View v) {
		Intent intent = new Intent();
		intent.setClass(this, SecuritySelectEventActivity.class);
		// Request code 2 routes the chosen event back to the third branch of onActivityResult.
		startActivityForResult(intent, 2);
	}

	class myReciever extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The result extra is compared exactly; a missing or other value posts nothing,
			// leaving the dialog to time out.
			if (action.equals("ixvemex.activity.AddLampActivity_Broadcast")) {
				String result = intent.getStringExtra("设备操作");
				if (result != null && result.equals("成功")) {
					Message msg = handler.obtainMessage();
					msg.what = 1;
					msg.sendToTarget();
				} else if (result != null && result.equals("失败")) {
					Message msg = handler.obtainMessage();
					msg.what = 2;
					msg.sendToTarget();
				}
			} else if (action.equals("ixvemex.Myapplication.GETLIST_SUCCESS")) {
				Message msg = handler.obtainMessage();
				msg.what = 3;
				msg.sendToTarget();
			}
		}
	}
}
