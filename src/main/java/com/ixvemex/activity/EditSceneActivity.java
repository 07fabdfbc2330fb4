/*
 * Edits one scene from the shared scene list, picked by the "position" intent extra: it shows the
 * scene's name, icon and lamp list, takes a new icon from a result-returning picker, and saves the
 * name and icon back through DataSPUtil. A broadcast receiver turns scene-set and list-loaded
 * actions into handler messages. Success bumps a table version, failure reloads the list under a
 * progress dialog, and a loaded list closes the screen. In remote mode the timer button sends a
 * binary request over the application socket, and the "gettimerlist" broadcast then opens the
 * timer screen. The single dialog field is shared by showdialog, the handler, the receiver and
 * onDestroy.
 */
package com.ixvemex.activity;

import android.app.Activity;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.ixvemex.MyApplication;
import com.ixvemex.R;
import com.ixvemex.adapter.LampForSceneAdapter;
import com.ixvemex.model.SceneItem;
import com.ixvemex.util.CommonUtil;
import com.ixvemex.util.DataSPUtil;
import com.ixvemex.util.Message2byteUtil;
import com.ixvemex.util.ModeSendTcp;
import com.ixvemex.util.MyProgressDialog;

import java.util.ArrayList;

public class EditSceneActivity extends BaseActivity {
	/**
	 * 场景名称控件
	 */
	EditText etname;
	/**
	 * 场景图标控件
	 */
	ImageView sceneicon;
	/**
	 * 场景中子设备列表
	 */
	ListView lv_lampforscene;
	/**
	 * 数据模型处理对象(~~~~~~~o( ￣▽￣)d)
	 */
	MyApplication myapp;
	/**
	 * 传递过来的场景实体
	 */
	SceneItem si;
	/**
	 * 新场景图标
	 */
	int newicon;
	/**
	 * 发送消息工具
	 */
	ModeSendTcp mst;
	/**
	 * 数据更新监听器
	 */
	myReciever myreciever;
	/**
	 * 场景灯列表适配器
	 */
	LampForSceneAdapter lfsadapter;
	/**
	 * Holds only the latest dialog from showdialog; each call replaces it, and the handler,
	 * receiver and onDestroy dismiss whichever one it holds.
	 */
	MyProgressDialog dialog;
	/**
	 * Created on the main thread, so its messages run after onCreate returns, by which time myapp
	 * and si are set.
	 */
	public Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_editscene);
		myreciever = new myReciever();
		IntentFilter filter = new IntentFilter();
		// Each of these three actions has its own branch in myReciever.onReceive.
		filter.addAction("ixvemex.activity.Scene_Edit_Broadcast");
		filter.addAction("ixvemex.Myapplication.GETLIST_SUCCESS");
		filter.addAction("gettimerlist");
		registerLocalReceiver(myreciever, filter);
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {

				// Scene set: tv4 goes up by one (for example 5 becomes 6), and all five version
				// counters are stored together.
				case 1:
					myapp.tv4 = myapp.tv4 + 1;
					myapp.isConnectTimeOut = false;
					myapp.setTableVersion(myapp.tv1, myapp.tv2, myapp.tv3, myapp.tv4, myapp.tv5);
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					Toast.makeText(EditSceneActivity.this, "场景设置成功", Toast.LENGTH_LONG).show();
					break;
				// Scene set failed: reload the list and reuse a showing dialog, or open a new one
				// with a 10-second timeout.
				case 2:
					getList();
					if (dialog != null && dialog.isShowing()) {
						dialog.setTitle("正在获取数据");
						dialog.setMessage("正在获取数据");
					} else {
						EditSceneActivity.this.showdialog(handler, 10000, "正在获取数据", "正在获取数据");
					}
					break;
				// List reloaded: close the dialog and this screen.
				case 3:
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();

					}
					myapp.isConnectTimeOut = false;
					Toast.makeText(EditSceneActivity.this, "数据更新完毕", Toast.LENGTH_LONG).show();
					finish();
					break;
				}
			
			}

		};
		myapp = (MyApplication) this.getApplication();
		etname = (EditText) this.findViewById(R.id.et_scenename);
		sceneicon = (ImageView) this.findViewById(R.id.img_sceneicon);
		lv_lampforscene = (ListView) this.findViewById(R.id.lv_lampforscene);
		// A missing extra gives 0; an index outside arrsi makes get throw.
		int position = this.getIntent().getIntExtra("position", 0);
		 si = myapp.arrsi.get(position);
		etname.setText(si.getSname());
		 // newicon is an index into arrsceneicon and keeps the working icon until setscene saves
		 // it.
		 newicon = si.getImgposition();
		sceneicon.setImageResource(myapp.arrsceneicon[newicon]);
		 // The adapter gets the whole lamp list plus the scene's index.
		 lfsadapter = new LampForSceneAdapter(this, myapp.arrli,
				position);
		 mst = new ModeSendTcp(myapp);
		lv_lampforscene.setAdapter(lfsadapter);
		/*
		 * 防止默认获取焦点,键盘直接弹出来
		 */
		lv_lampforscene.setFocusable(false);
	}

	/**
	 * 退出场景编辑页面
	 * 
	 * @param v
	 */
	public void closeme(View v) {
		InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		im.hideSoftInputFromWindow(EditSceneActivity.this.getCurrentFocus()
				.getWindowToken(), 0);
		this.finish();
	}

	
	/**
	 * 跳转到定时编辑界面
	 * @param v
	 */
	public void totimer(View v) {
		//如果是远程模式才跳转到定时设置页面
		if (myapp.isLong_range_control) {
			// 消息头
			int head = 10101010;
			byte[] head_bytes = Message2byteUtil.intToBytes2(head);

			// 获取创建的定时列表
			int code = 70001;
			byte[] code_byetes = Message2byteUtil.intToBytes2(code);
			short uuid_length = (short) myapp.uuid.length();
			byte[] uuid_length_bytes = Message2byteUtil
					.shortTobyte2(uuid_length);
			byte[] uuid_bytes = myapp.uuid.getBytes();
			// The wgid length field is always written as 8, whatever current_wgid holds.
			short wgid_length = 8;
			byte[] wgid_length_bytes = Message2byteUtil
					.shortTobyte2(wgid_length);
			byte[] wgid_bytes = myapp.current_wgid.getBytes();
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
			// The +2 counts the length prefix itself; with a 36-byte uuid and an 8-byte wgid the
			// content is 56 bytes and alllength is 58.
			short alllength = (short) (arr_content.size() + 2);

			byte[] alllength_bytes = Message2byteUtil.shortTobyte2(alllength);
			byte[] msg = new byte[alllength];
			msg[0] = alllength_bytes[0];
			msg[1] = alllength_bytes[1];
			for (int i = 0; i < arr_content.size(); i++) {
				msg[i + 2] = arr_content.get(i);
			}

			Log.i("消息", "消息获取配置信息" + CommonUtil.bytesToHexString(msg));
			// msg_case is set to MSG_GETTIMERLIST before the bytes are sent.
			myapp.msg_case = myapp.MSG_GETTIMERLIST;
			myapp.sendSocket(msg);
			// This 5-second dialog is dismissed by the receiver's "gettimerlist" branch.
			showdialog(handler, 5000, "载入定时", "获取数据中");
		} else {
			Toast.makeText(this, "只有远程模式下才能设置定时", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 选择图标
	 * 
	 * @param v
	 */
	public void tosceneiconselect(View v) {
		Intent intent = new Intent();
		intent.setClass(this, SceneIconSelectActivity.class);
		// Uses request code 0; onActivityResult reads only resultCode, which carries the chosen
		// icon index.
		this.startActivityUpForResult(intent, 0);

	}

	/**
	 * 设置场景
	 * 
	 * @param v
	 */
	public void setscene(View v) {
		// 更改实体数据值
		si.setSname(etname.getText().toString());
		// Changes the SceneItem inside myapp.arrsi in place, then writes the whole list; nothing
		// is sent to the network here.
		si.setImgposition(newicon);
		DataSPUtil dsu = new DataSPUtil(this);
		dsu.setarrsifronsp(myapp.arrsi);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// RESULT_OK (-1) keeps the current icon. Any other code is used as an index, so
		// RESULT_CANCELED (0) selects icon 0.
		switch (resultCode) {
		// 默认返回值
		case Activity.RESULT_OK:
			break;
		// 返回值为所选图标的序号
		default:
			// 添加该场景的图标
			sceneicon.setImageResource(myapp.arrsceneicon[resultCode]);
			newicon = resultCode;
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		this.unregisterReceiver(myreciever);
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * 数据更新监听器
	 */
	class myReciever extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// A result that is null, or neither "成功" nor "失败", is ignored.
			if (action.equals("ixvemex.activity.Scene_Edit_Broadcast")) {
				String result = intent.getStringExtra("设置场景");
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
			} else if (action.equals("gettimerlist")) {
				// A missing "type" extra counts as failure.
				boolean ifsuccess = intent.getBooleanExtra("type", false);
				if (ifsuccess) {
					
					// Acts only once some dialog has been created; whether it is still showing is
					// not checked.
					if (dialog != null) {
						dialog.dismiss();
						Intent timerintent = new Intent(EditSceneActivity.this,
								Add_timerActivity.class);
						// The timer screen gets the scene id, not its list position.
						timerintent.putExtra("id", si.getSid());
						startActivity(timerintent);
					}

				} else {
					if (dialog != null) {
						dialog.dismiss();
						Toast.makeText(EditSceneActivity.this, "获取数据失败请重试",
								Toast.LENGTH_LONG).show();
					}
				}

			}
		}

	}

	private void getList() {
		// The GETLIST_SUCCESS broadcast that follows goes to handler case 3, which closes the
		// screen.
		myapp.getList(true);
	}

	public void showdialog(Handler handler, int timeout, String title,
			String message) {
		// On timeout the listener only shows a toast.
		dialog = MyProgressDialog.createProgressDialog(this, timeout,
				new MyProgressDialog.OnTimeOutListener() {
					@Override
					public void onTimeOut(ProgressDialog dialog) {
						Toast.makeText(EditSceneActivity.this, "操作超时请重试",
								Toast.LENGTH_SHORT).show();
					}
				});
		dialog.setTitle(title);
		dialog.setMessage(message);
		// Back can cancel the dialog, but a touch outside it cannot.
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {

			}
		});
		dialog.show();
	}

}
