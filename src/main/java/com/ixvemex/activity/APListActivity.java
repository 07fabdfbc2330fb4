/*
 * Lets the user reach a controller in one of three modes chosen by a radio group: a local UDP
 * broadcast search, a remote server login, or smartlink Wi-Fi provisioning. UDP replies arrive
 * through `handler` and fill `arrstr`, which backs the list adapter. Tapping an entry opens a
 * socket through `MyApplication` and sends a list request. A local broadcast receiver waits for
 * the list-success actions and then switches to `MainActivity`. Most connection state lives in the
 * shared `MyApplication` fields, such as `msg_case`, `isConnectTimeOut` and
 * `isLong_range_control`, which these handlers set before each request.
 */
package com.ixvemex.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.airm2m.sdk.smartlink;
import com.ixvemex.MyApplication;
import com.ixvemex.R;
import com.ixvemex.adapter.ApItemAdapter;
import com.ixvemex.model.ActivityManagerModel;
import com.ixvemex.model.SavedgwInfo;
import com.ixvemex.util.DatagramSocketThread;
import com.ixvemex.util.JSOBJUtil;
import com.ixvemex.util.MD5Util;
import com.ixvemex.util.Message2byteUtil;
import com.ixvemex.util.MyProgressDialog;

import java.util.ArrayList;
import java.util.concurrent.Executors;

@SuppressLint({
        "ShowToast", "ResourceAsColor"
})
public class APListActivity extends BaseActivity implements View.OnClickListener{

	// Delay in milliseconds before the local connect dialog posts the timeout message (what = 2)
	// to `handler`.
	private static final int CONNECT_TIMEOUT = 15000;
	ApItemAdapter aiadapter;

	AsyncTask_Thread asyncthread;

	DatagramSocketThread dst;

	ListView lv_ap;
	boolean isrunning = false;
	// Backing list of the `ApItemAdapter`. It is cleared by each new search and filled only on the
	// main thread by `handler` case 1.
	private ArrayList<String> arrstr = new ArrayList<String>();
	private SharedPreferences sp;
	// Name of the preferences file that holds the saved gateway list as JSON under the key
	// "allgwid".
	private String sp_saved = "savedgwid";

	private int i = 0;
	
	//远程登陆相关
	EditText et_wgname, et_password;// 网关名称和密码
	Button btn_login;
	CheckBox cb_id, cb_pwd;// 保存网关ID和网关密码
	Spinner sp_id;
	Button btn_reset, btn_resetpwd, btn_search;// 重置和搜索
	private ArrayList<SavedgwInfo> allgwinfo;
	public MyApplication myapp;
	public myreciver myReciver;
	ViewFlipper vf;
	public ProgressDialog dialog;
	String wifiId;
	
	EditText luyouid , luyoumima;
	
	Button open,stop;
	private smartlink sl = null;
	String ssid ;//智能配置需要的路由器id
	String sspwd;
	
	public MyProgressDialog smartlinkdialog;
	public MyProgressDialog searchdialog;
	
	// Return codes of `smartlink.open`, compared in `onClick`. Any code other than these three
	// gets no toast and no dialog.
	public final int AIRM2M_SMARTLINKJNI_ERR_NONE = 0;    
	public final int AIRM2M_SMARTLINKJNI_ERR_PARAM = -1;
	public final int AIRM2M_SMARTLINKJNI_ERR_BUSY = -2;
	public final int AIRM2M_SMARTLINKJNI_ERR_SYS = -3;

	
	// Main-thread handler that receives UDP replies from `DatagramSocketThread` (what = 1),
	// connect timeouts (what = 2) and the delayed close of the search dialog (what = 4).
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// 有UDP包数据进来
				String str = String.valueOf(msg.obj);
				Log.i("新", str + "----长度=" + str.length());
				// Drops the echoed probe string, empty replies and duplicates, so each controller
				// shows up once however often it answers.
				if (!str.equals("Are You AirM2M IOT Smart Device?") && !str.equals("") && !arrstr.contains(str)) {
						arrstr.add(str);
				}
				aiadapter.notifyDataSetChanged();
				
				// Once at least one controller is listed, closes the search dialog after 500 ms,
				// so replies that follow soon can still show while it is open.
				if(searchdialog != null && searchdialog.isShowing() && aiadapter.getCount()>0){
					Message msg_closedialog = new Message();
					msg_closedialog.what=4;
					handler.sendMessageDelayed(msg_closedialog, 500L);
				}
				break;
			case 2://连接超时
				myapp.msg_case = -1;
				// Acts only while `isConnectTimeOut` is still true. `connectSocket` sets it before
				// sending, so a timeout message that arrives after that flag has been cleared does
				// nothing.
				if(dialog !=null && myapp.isConnectTimeOut){
					dialog.dismiss();
					myapp.stopSocket();
					Toast.makeText(APListActivity.this, "链接超时请重新尝试", Toast.LENGTH_SHORT).show();
				}
				break;
			// This case falls into `default`, which only breaks, so it has no further effect.
			case 4 : //已找到控制器，关闭搜索对话框
				if(searchdialog != null && searchdialog.isShowing() && aiadapter.getCount()>0){
					searchdialog.dismiss();
				}
			default:
				break;
			}

		};
	};

	// Probe text broadcast by the search task. `handler` filters out the same text so that the
	// broadcast's own echo is not listed.
	private final String Connect_Msg = "Are You AirM2M IOT Smart Device?";

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aplist);
		myapp = (MyApplication) getApplication();
		sp = this.getSharedPreferences(sp_saved, Context.MODE_PRIVATE);

		// Saved gateways are read once here. The spinner adapter is built from this snapshot, so
		// entries added later by `savegwinfo` do not show until the activity is created again.
		allgwinfo = getsavedgwinfo();// 获取已经保存的网关信息
		sp_id = (Spinner) findViewById(R.id.sp_id);
		ArrayList<String> gwnames = new ArrayList<String>();
		for (int i = 0; i < allgwinfo.size(); i++) {
			gwnames.add(allgwinfo.get(i).getId());
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, gwnames);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_id.setAdapter(adapter);
		// The spinner index matches `allgwinfo` because `gwnames` was built from it in the same
		// order. Picking an entry fills both login fields, and the password is empty if it was
		// saved without one.
		sp_id.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				SavedgwInfo info = allgwinfo.get(position);
				et_wgname.setText(info.getId());
				et_password.setText(info.getPw());
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		cb_id = (CheckBox) findViewById(R.id.cb_id);
		cb_pwd = (CheckBox) findViewById(R.id.cb_password); 
		
		// Listens for the two list-success actions: one for a remote login and one for a local
		// connection.
		myReciver = new myreciver();
		IntentFilter filter = new IntentFilter(); 
		filter.addAction("com.ixvemex.activity.aplistactivity.getlistsuccessforlongrange"); 
		filter.addAction("com.ixvemex.activity.aplistactivity.getlistsuccessforlocal"); 
		registerLocalReceiver(myReciver, filter);
		btn_search = (Button) findViewById(R.id.btn_searchap);
		btn_login = (Button) findViewById(R.id.btn_login); 
		btn_reset = (Button) findViewById(R.id.btn_reset);
		
		open = (Button) findViewById(R.id.open);// 开始智能配置
		stop = (Button) findViewById(R.id.stop);// 停止智能配置
		open.setOnClickListener(this);
		stop.setOnClickListener(this);
		
		btn_resetpwd = (Button) findViewById(R.id.btn_reset_password);//“重置密码”
		
		btn_login.setOnClickListener(this);
		btn_reset.setOnClickListener(this);
		btn_resetpwd.setOnClickListener(this);
		et_wgname = (EditText) findViewById(R.id.wgname);
		et_password = (EditText) findViewById(R.id.password);
		luyouid = (EditText) findViewById(R.id.luyouname);
		luyoumima = (EditText) findViewById(R.id.luyoupwd);
		vf = (ViewFlipper) findViewById(R.id.vf_aplistac);
		RadioGroup  rg_login_tyep = (RadioGroup) findViewById(R.id.rg_login_type);
		// Three modes map to `ViewFlipper` children. Local goes to child 1 and starts a search at
		// once, server login goes to child 0, and any other choice goes to child 2 for smart
		// configuration. The search button is visible only in local mode.
		rg_login_tyep.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
					if(checkedId == R.id.btn_local){//选择 本地连接
						btn_search.setAnimation(AnimationUtils.loadAnimation(APListActivity.this, R.anim.my_alpha_action2));
						btn_search.setVisibility(View.VISIBLE);
						vf.setInAnimation(APListActivity.this, R.anim.push_left_in);
						vf.setOutAnimation(APListActivity.this, R.anim.push_left_out);
						vf.setDisplayedChild(1);
						searchAPThread();
					}else if(checkedId == R.id.btn_server){//选择 远程登陆
						btn_search.setAnimation(AnimationUtils.loadAnimation(APListActivity.this, R.anim.my_alpha_action));
						btn_search.setVisibility(View.INVISIBLE);
						vf.setInAnimation(APListActivity.this, R.anim.push_right_in);
						vf.setOutAnimation(APListActivity.this, R.anim.push_right_out);
						vf.setDisplayedChild(0);
					}else{//选择 智能连接
						btn_search.setAnimation(AnimationUtils.loadAnimation(APListActivity.this, R.anim.my_alpha_action));
						btn_search.setVisibility(View.INVISIBLE);
						vf.setInAnimation(APListActivity.this, R.anim.push_right_in);
						vf.setOutAnimation(APListActivity.this, R.anim.push_right_out);
						vf.setDisplayedChild(2);
						
						WifiManager wifiMgr = (WifiManager)getSystemService(Context.WIFI_SERVICE);              
				        WifiInfo info = wifiMgr.getConnectionInfo();     
				        Log.i("wifiid", "ssid"+info.getSSID()+",length="+info.getSSID().length());
				        // Android reports a connected SSID wrapped in double quotes. It is
				        // stripped only when both ends are quotes, so "\"Home\"" becomes "Home".
				        // Otherwise `wifiId` keeps its earlier value.
				        if(info.getSSID().substring(0, 1).equals("\"") && info.getSSID().substring(info.getSSID().length()-1, info.getSSID().length()).equals("\"")){//去掉SSID两端的引号
				        	wifiId = (info != null ? info.getSSID().substring(1, info.getSSID().length()-1) : "").trim();
				        }
						luyouid.setText(wifiId);
				        luyoumima.setText("");
					}
			}
		});

		lv_ap = (ListView) findViewById(R.id.lv_ap);
		aiadapter = new ApItemAdapter(this, arrstr);
		lv_ap.setAdapter(aiadapter);

		// Each tap opens or reuses the controller socket, sends a list request, and shows a
		// progress dialog that times out after `CONNECT_TIMEOUT`.
		lv_ap.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				connectSocket(position);
				showdialog(handler, CONNECT_TIMEOUT, "正在链接", "数据处理中请稍后",
						true);
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		// Releases the receiver, the dialogs, the UDP socket and any smartlink session held by
		// this activity.
		unregisterReceiver(myReciver);
		if(dialog !=null && dialog.isShowing()) dialog.dismiss();
		if(mydialog !=null) {mydialog.cancel();mydialog = null;}
		if(dst !=null)dst.stopsocket(); 
		if(sl != null){
			sl.close();
		}
		super.onDestroy();
	}

	// Compared with the tapped position in `connectSocket` to decide whether a new socket is
	// opened.
	int lastPosition = -1;
	private void connectSocket(int position) {
		if(lastPosition != position && !arrstr.get(position).equals("") && arrstr.get(position) != null){//连接所选控制器
				myapp.startSocket(arrstr.get(position).split(" ")[2]);
				myapp.controller_ip =  arrstr.get(position).split(" ")[2];
				myapp.controller_id = arrstr.get(position).split(" ")[1].split("\\.")[1];
				myapp.getTableVersion();
		}
		
		// Marks the pending request as a list fetch and arms the timeout check in `handler` case 2
		// before anything is sent.
		myapp.msg_case = myapp.MSG_GETLIST;
		myapp.isConnectTimeOut = true;
		
		// Builds a fixed 13-byte request. Bytes 0–1 and 6–7 are constants, bytes 2–5 stay zero,
		// and bytes 8–12 carry the five `tv` values from the application. The cast to byte keeps
		// only the low 8 bits of each value.
		byte[] msg = new byte[13];
		msg[0] = (byte) 0xAA;
		msg[1] = (byte) 0x55;
		msg[6] = (byte) 0x06;
		msg[7] = (byte) 0xB0;
		msg[8] = (byte) myapp.tv1;
		msg[9] = (byte) myapp.tv2;
		msg[10] = (byte) myapp.tv3;
		msg[11] = (byte) myapp.tv4;
		msg[12] = (byte) myapp.tv5;
		// Marks the request as coming from this screen and as local, not long-range, before the
		// packet goes out.
		myapp.ISGETLIST_FROM_ACTIVITY = false;
		myapp.isLong_range_control = false;
		myapp.sendSocket(msg);

	}

	// 实现敲击返回键 判断是否退出应用程序
	Handler myHandler = new Handler() {
		// Drives the double-back exit. What = 2 arms `ifexit` and shows the hint, and what = 1,
		// sent 3 seconds later, disarms it.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				ifexit = false;// 3秒时间到，再次敲击就不会退出当前应用
				break;
			case 2:
				Toast.makeText(APListActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				ifexit = true; // 3秒内再次敲击，就可以退出当前应用
				break;

			}

			super.handleMessage(msg);
		};
	};
	public MyProgressDialog mydialog;
	// True only within the 3-second window after the first back press or `closeapp` call. A second
	// press inside that window exits the app.
	boolean ifexit = false;

	// 显示进度对话框，超时后发送超时消息
	private void showdialog(Handler  handler, int delay, String title,
			String message, boolean cancel) {
		// Progress dialog whose timeout does not depend on the dialog's own state. After `delay`
		// ms the timer always sends what = 2 to `handler`, which dismisses the dialog only if
		// `isConnectTimeOut` is still set.
		dialog = new ProgressDialog(this, 0);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		});
		dialog.show();
		// The runnable is posted on the handler passed in but sends its message to the activity's
		// own `handler`, where the timeout is handled.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Message msg = APListActivity.this.handler.obtainMessage();
				msg.what = 2;
				APListActivity.this.handler.sendMessage(msg);
			}
		}, delay);
	}

	// Same two-step exit as the back key, reachable from a view click.
	public void closeapp(View v) {
		if(ifexit){
			myapp.exitApp();
		}else{
			Message message = new Message();
			message.what = 2;
			myHandler.sendMessage(message);
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(3000);
					} catch (InterruptedException e) {
					}
					Message message = new Message();
					message.what = 1;
					myHandler.sendMessage(message);
				}
			}).start();
		}
	}
	// 搜索事件
	public void searchAp(View v) {
		// Called from a layout click. It restarts the broadcast search the same way as choosing
		// local mode.
		searchAPThread();
		Log.i("发送", "搜索被点击");
	}
	
	//搜索线程
	private void searchAPThread() {
		// Clears old results first, so only controllers that answer this probe are listed.
		arrstr.clear();// 清空之前得到的数据
		aiadapter.notifyDataSetChanged();
		// A search still running is stopped before a new one starts. This closes its socket so
		// that two tasks never share `dst` at once.
		if (asyncthread != null && isrunning) {
			asyncthread.stopinner();
			asyncthread.cancel(true);
			asyncthread = null;
		}
		// Runs on a new cached thread pool rather than AsyncTask's default serial executor.
		// Integer 1 is passed, but `doInBackground` ignores it.
		asyncthread = new AsyncTask_Thread();
		asyncthread.executeOnExecutor(Executors.newCachedThreadPool(),
				new Integer[] { 1 });
		Log.i("发送", "task呗执行");

		// The search dialog is created once with a 5000 ms timeout and then reused. Its dismiss
		// listener toasts "found" or "finished" depending on whether the adapter has entries.
		if(searchdialog == null){
			searchdialog = MyProgressDialog.createProgressDialog(this, 5000L, new MyProgressDialog.OnTimeOutListener() {
				
				@Override
				public void onTimeOut(ProgressDialog dialog) {
					
				}
			});
			searchdialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					if(aiadapter.getCount()>0){
						Toast.makeText(APListActivity.this, "成功找到设备", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(APListActivity.this, "搜索完毕", Toast.LENGTH_SHORT).show();
					}
					
				}
			}) ;
			searchdialog.setIcon(android.R.drawable.ic_menu_search);
			searchdialog.setTitle("搜索中控");
			searchdialog.setMessage("正在搜索中控信息");
			searchdialog.show();
		}else{
			searchdialog.setTitle("搜索中控");
			searchdialog.setMessage("正在搜索中控信息");
			searchdialog.show();
		}
	}

	public void startActivity(Intent intent) {
		super.startActivity(intent);
	}

	// Routes every `finish()` call, including the ones in `myreciver`, through
	// `BaseActivity.onlyfinish`.
	public void finish() {
		onlyfinish();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// When the activity leaves the screen, the socket is stopped and the task cancelled. This
		// only happens while `isrunning` is true.
		if (asyncthread != null && isrunning) {
			dst.stopsocket();
			asyncthread.cancel(true);
			asyncthread = null;
		}
	}
	//使用AsyncTask 发送搜索控制器的广播
	private class AsyncTask_Thread extends AsyncTask<Integer, Integer, Integer> {

		@Override
		protected void onPreExecute() {
			Log.i("发送", "threadrun");
			if (dst == null)
				dst = new DatagramSocketThread(System.getProperty("ixvemex.broadcast", "255.255.255.255"), 1025, handler);

			// Set here and cleared in `onPostExecute`. `searchAPThread` and `onStop` check it
			// before stopping a task.
			isrunning = true;
			Log.i("发送", "dst=null");
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}

		@Override
		protected void onPostExecute(Integer result) {
			isrunning = false;
		}

		/**
		 * Stops the socket loop by clearing `isalwaysrun` before closing the socket.
		 */
		public void stopinner() {
			dst.isalwaysrun = false;
			dst.stopsocket();
			Log.i("发送", "stopinner");
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			Log.i("发送", "doinbackground");

			// Broadcasts the probe on the background thread. Replies arrive asynchronously through
			// `handler`, not through this task's result.
			dst.SendString(Connect_Msg, 1);//搜索控制器
			return 1;
		}
	}

	// 存储到sp里ArrayList<SavedgwInfo> 的保存和获取
	public void setsavedinfo(ArrayList<SavedgwInfo> info) {
		// Serialises the whole list to JSON and overwrites the stored value, so callers pass the
		// full list each time.
		setModelListFromSP("allgwid", new JSOBJUtil().obj2jsonstr(info));

	}

	public void setModelListFromSP(String ModelName, String Modelvalue) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(ModelName, Modelvalue);
		editor.commit();
	}

	public String getModelListFromSP(String ModelName) {
		// Returns an empty string when the key is missing. `getsavedgwinfo` treats that as "no
		// gateways saved".
		return sp.getString(ModelName, "");
	}

	public ArrayList<SavedgwInfo> getsavedgwinfo() {
		String strlist = getModelListFromSP("allgwid");
		ArrayList<SavedgwInfo> list;
		// With nothing stored, this returns an empty mutable list, so callers can add to it
		// without a null check.
		if (strlist.length() == 0) {
			list = new ArrayList<SavedgwInfo>();
		} else {
			JSOBJUtil ju = new JSOBJUtil();
			list = ju.savedgwinfojsonarr2objarr(strlist);
		}

		return list;

	}

	// Both branches dismiss the connect dialog, finish any open local main activity, start
	// `MainActivity` and close this screen. They differ only in `isLong_range_control`.
	class myreciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			if (action
					.equals("com.ixvemex.activity.aplistactivity.getlistsuccessforlongrange")) {
				Intent it = new Intent(APListActivity.this, MainActivity.class); 
				if(dialog !=null && dialog.isShowing()) dialog.dismiss();
				// Finishes the main activity registered in `ActivityManagerModel`, if any, before
				// a new one is started.
				if(ActivityManagerModel.getMianac_local() != null){ ActivityManagerModel.getMianac_local().onlyfinish();}
				
				// True marks a session reached through the remote server, which `MainActivity`
				// opens with this flag set.
				myapp.isLong_range_control = true;
				Toast.makeText(APListActivity.this, "获取数据成功", Toast.LENGTH_SHORT).show();
				startActivity(it);
				finish();
			}
			if (action
					.equals("com.ixvemex.activity.aplistactivity.getlistsuccessforlocal")) {
				Intent it = new Intent(APListActivity.this, MainActivity.class); 
				if(dialog !=null && dialog.isShowing()) dialog.dismiss();
				if(ActivityManagerModel.getMianac_local() != null){ ActivityManagerModel.getMianac_local().onlyfinish();}
				
				Toast.makeText(APListActivity.this, "获取数据成功", Toast.LENGTH_SHORT).show();
				// False marks a session reached through a direct local socket.
				myapp.isLong_range_control = false;
				startActivity(it);
				finish();
			}
		};
	}

	//使用返回键的自定义退出
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed. It either exits (second press within 3 s) or arms the
		// exit window. Other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(ifexit){
				myapp.exitApp();
			}else{
				Message message = new Message();
				message.what = 2;
				myHandler.sendMessage(message);
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(3000);
						} catch (InterruptedException e) {
						}
						Message message = new Message();
						message.what = 1;
						myHandler.sendMessage(message);
					}
				}).start();
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	// The open button toggles on its own label. "开始链接" starts smartlink with the router SSID and
	// password, then relabels itself "断开链接", and the next press closes the session. The label
	// changes before `open` returns, so it flips even if `open` reports busy or a system error.
	@Override
	public void onClick(View v) {
		/**智能配置**/
		if(v.getId() ==R.id.open){//开始智能配置 
				ssid = luyouid.getText().toString().trim(); 
				sspwd = luyoumima.getText().toString().trim(); 
				
				if(ssid ==null || ssid.length()==0){
					Toast.makeText(this, "路由名称不能为空", Toast.LENGTH_SHORT).show();
				}else if(sspwd ==null || sspwd.length()==0){
					Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
				}else if(((Button)v).getText().equals("开始链接")){
					((Button)v).setText("断开链接");
					((Button)v).setTextColor(this.getResources().getColor(android.R.color.holo_purple));
					
						// The smartlink instance is created on first use and then reused.
						// `onDestroy` closes it.
						if(sl != null){
							int op=0;
							op =sl.open(ssid, sspwd);
							Log.i("smartlink", "结果1================"+op);
							
							if(op == AIRM2M_SMARTLINKJNI_ERR_BUSY ) {
								Toast.makeText(this, "配置运行中请先停止配置", Toast.LENGTH_LONG).show();
							}
							else  if( op == AIRM2M_SMARTLINKJNI_ERR_SYS ) {
								Toast.makeText(this, "系统错误，请稍后重试", Toast.LENGTH_LONG).show();
							}
							else if (op ==  AIRM2M_SMARTLINKJNI_ERR_NONE ){
								// On success, a 20-second dialog is shown. Its timeout goes
								// through `handler` case 2, which acts only while
								// `isConnectTimeOut` is set.
								showdialog(handler, 20*1000,"正在配置", "smartlink" , true);
							}
						}else{
							sl = new smartlink();
							int op=0;
							op =sl.open(ssid, sspwd);
							Log.i("smartlink", "结果2================"+op);
							
								if(op == AIRM2M_SMARTLINKJNI_ERR_BUSY ) {
									Toast.makeText(this, "配置运行中请先停止配置", Toast.LENGTH_LONG).show();
								}
								else if( op == AIRM2M_SMARTLINKJNI_ERR_SYS ) {
									Toast.makeText(this, "系统错误，请稍后重试", Toast.LENGTH_LONG).show();
								}
								else if (op ==  AIRM2M_SMARTLINKJNI_ERR_NONE ){
									showdialog(handler, 20*1000,"正在配置", "smartlink" , false);
								}
						}
						
				}else if(((Button)v).getText().equals("断开链接")){
					((Button)v).setText("开始链接");
					((Button)v).setTextColor(this.getResources().getColor(android.R.color.white));
					
						// Closing is skipped when no smartlink instance was ever created.
						if(sl != null){
							sl.close();
							Toast.makeText(this, "链接已停止", Toast.LENGTH_SHORT).show();
						}
				}
				
				
			}else if(v.getId() == R.id.stop){
					// Stop closes any smartlink session but does not reset the open button's
					// label.
					if(sl != null){
						sl.close();
					}
					Toast.makeText(this, "链接已停止", Toast.LENGTH_LONG).show();
			}else{
				switch (v.getId()) {
				case R.id.btn_reset://重置远程登录框
					// Clears both remote login fields and hides the soft keyboard.
					et_wgname.getText().clear();
					et_password.getText().clear();
					closeInputMethod(btn_reset);
					break;
				case R.id.btn_reset_password://重置密码
					Intent intent = new Intent(this, ResetWgpwd_Activity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.push_up_in,R.anim.my_alpha_action);
					break;
				case R.id.btn_login://登录
					String wgname = et_wgname.getText().toString();
					// Empty fields are rejected before the length check. The name must then be
					// exactly 8 characters, counted as `String` length.
					if(wgname ==null || wgname.equals("")){
						Toast.makeText(this, "网关名称不能为空", Toast.LENGTH_SHORT).show();
					}else{
						String password_login = et_password.getText().toString();
						if(password_login ==null || password_login.equals("")){
							Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
						}else{
							if(wgname.length()==8){
							int head = 10101010 ;
							byte[]head_bytes = Message2byteUtil.intToBytes2(head);
							int code = 20000;
							byte[]code_byetes = Message2byteUtil.intToBytes2(code);
							byte[]wgname_bytes = wgname.getBytes();
							short length_wgid = (short) wgname_bytes.length;
							byte[]length_wgid_bytes = Message2byteUtil.shortTobyte2(length_wgid);
							// The password is sent as its `MD5Util` digest string, not as plain
							// text. Its length prefix is taken from the digest bytes.
							byte[]password_login_bytes = MD5Util.MD5(password_login).getBytes();
							short length_wgpass = (short) password_login_bytes.length;
							byte[]length_wgpass_bytes = Message2byteUtil.shortTobyte2(length_wgpass);
							byte[]uuid_bytes = myapp.uuid.getBytes();
							short uuid_length = (short) uuid_bytes.length;
							byte[]uuid_length_bytes = Message2byteUtil.shortTobyte2(uuid_length);
							// Packs total length, header, code, gateway id, digest and the
							// application's uuid into one length-prefixed packet (see
							// `getLogin_sendmsg`).
							byte []msg = getLogin_sendmsg(head_bytes , code_byetes , length_wgid , //组包登陆要发送的包
									length_wgid_bytes , wgname_bytes , length_wgpass , 
									length_wgpass_bytes , password_login_bytes , 
									uuid_length , uuid_length_bytes , uuid_bytes);
							// Marks the request as coming from this screen, then hands the packet
							// and name to the application, which connects and sends it as a server
							// login.
							myapp.ISGETLIST_FROM_ACTIVITY = false;
							myapp.Login_and_connect(msg ,wgname , myapp.SERVER_MSG_LOGIN);
							if(mydialog == null){
								// A 20-second login dialog is created once and reused. On timeout
								// it stops the socket and clears `current_wgid`, so a stale
								// gateway id is not kept.
								mydialog = MyProgressDialog.createProgressDialog(this, 20*1000, new MyProgressDialog.OnTimeOutListener() {
									@Override
									public void onTimeOut(ProgressDialog dialog) {
										myapp.stopSocket();
										Toast.makeText(APListActivity.this, "操作超时", Toast.LENGTH_SHORT).show();
										myapp.current_wgid="";
									}
								});
								mydialog.setTitle("远程登陆");
								mydialog.setMessage("正在远程登陆。。。");
								mydialog.show();
							}else{
								mydialog.setTitle("远程登陆");
								mydialog.setMessage("正在远程登陆。。。");
								mydialog.show();
							}
						}else{
							Toast.makeText(this, "网关名为固定格式且长度为8", Toast.LENGTH_SHORT).show();
						}
					}
					
				}
				break;
			}
		}
	}
	
	
	// Always stores the name and password on the application. They are added to the saved list
	// only if "save ID" is checked, and the password is kept only if "save password" is checked
	// too, otherwise an empty string is saved.
	public void login_andsave(){
		myapp.setserverwgmsg(et_wgname.getText().toString(), et_password.getText().toString());//存储网关名和密码
		if(cb_id.isChecked()){
			if(cb_pwd.isChecked()){
				savegwinfo(et_wgname.getText().toString(),et_password.getText().toString());
			}else{
				savegwinfo(et_wgname.getText().toString(),"");
			}
		}
	}
	//保存网关ID
	private void savegwinfo(String wgname , String pwd) {
		// Both branches end the same way: a new entry is appended and the list is written out.
		// Only an id that is not yet saved is added, so saving an existing id again keeps its old
		// password.
		if(allgwinfo.size() ==0){
			SavedgwInfo info = new SavedgwInfo(wgname ,pwd);
			allgwinfo.add(info);
			setsavedinfo(allgwinfo);
		}
		else if(allgwinfo.size() >0){
			if(!check_ifsaved(wgname)){
				SavedgwInfo info = new SavedgwInfo(wgname ,pwd);
				allgwinfo.add(info);
				setsavedinfo(allgwinfo);
			}
		}
	}
	//检测是否已经保存
	private boolean check_ifsaved(String wgname) {
		// Linear scan with exact, case-sensitive id comparison. An empty list returns false.
		boolean ifsaved = false;
		for(int i = 0 ; i < allgwinfo.size() ;i++){
			if(allgwinfo.get(i).getId().equals(wgname)){
				ifsaved = true;
				break;
			}
		}
		return ifsaved;
	}
	
	//组建登陆要发送的包
	private byte[] getLogin_sendmsg(byte[] head_bytes, byte[] code_bytes, short length_wgid, byte[] length_wgid_bytes, byte[] wgname_bytes,
			short length_wgpass, byte[] length_wgpass_bytes, byte[] password_login_bytes, short uuid_length,
			byte[] uuid_length_bytes, byte[] uuid_bytes) {
		// Layout: 2-byte total length, 4-byte head, 4-byte code, then three blocks, each a 2-byte
		// length followed by its bytes. For example, with an 8-byte name, a 32-byte digest and a
		// 36-byte uuid, the total is 12+8+2+32+2+36 = 92. The name occupies bytes 12–19, the
		// digest length 20–21, the digest 22–53, the uuid length 54–55 and the uuid 56–91.
		int msg_length = 12+wgname_bytes.length+2+password_login_bytes.length+2+uuid_bytes.length;
		byte[] msg = new byte[msg_length];
			short alllength = (short) msg_length;
			Log.i("全部长度", msg_length+"");
			// The total length counts the 2-byte length field itself. It must fit in a `short`, so
			// a packet longer than 32767 bytes would have a wrong prefix.
			byte[] allength_bytes = Message2byteUtil.shortTobyte2(alllength);
			msg[0] = allength_bytes[0];
			msg[1] = allength_bytes[1];
		for(int index = 2 ; index < 6 ; index++){
			msg[index] = head_bytes[index-2];
		}
		for(int index = 6 ; index < 10 ; index++){
			msg[index] = code_bytes[index-6];
		}
			msg[10] = length_wgid_bytes[0];
			msg[11] = length_wgid_bytes[1];
		// Copy loops use the `short` lengths passed in. These must equal the lengths of the byte
		// arrays or the offsets no longer line up with `msg_length`.
		for(int index = 12 ; index < 12+length_wgid ; index++){
			msg[index] = wgname_bytes[index-12];
		
		}
			// Each later offset adds 2 bytes for the previous length prefix plus the previous
			// block's length.
			msg[12+length_wgid] = length_wgpass_bytes[0];
			msg[13+length_wgid] = length_wgpass_bytes[1];
		for(int index = 14+length_wgid ; index < 14+length_wgid+length_wgpass ; index++){
			msg[index] = password_login_bytes[index-(14+length_wgid)];
		}
			msg[14+length_wgid+length_wgpass] = uuid_length_bytes[0];
			msg[15+length_wgid+length_wgpass] = uuid_length_bytes[1];
		for(int index = 16+length_wgid+length_wgpass ; index < 16+length_wgid+length_wgpass+uuid_length ; index++){
			msg[index] = uuid_bytes[index-(16+length_wgid+length_wgpass)];
		}
		Log.i("登陆消息", "发送登陆消息,长度="+msg.length);
		return msg;
	}

	
	
	/*** 键盘隐藏   begin ***/
	private void closeInputMethod(Button btn) {
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the button's window token to hide any soft keyboard in that window, such as the one
		// left open while editing the login fields.
		imm.hideSoftInputFromWindow(btn.getWindowToken(), 0);
	}

	/*** 键盘隐藏   end ***/
}
