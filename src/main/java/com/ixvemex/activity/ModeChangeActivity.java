package com.ixvemex.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.ixvemex.MyApplication;
import com.ixvemex.R;
import com.ixvemex.adapter.ModeChangeAdapter;
import com.ixvemex.util.DatagramSocketThread;
import com.ixvemex.util.MyProgressDialog;
import com.ixvemex.view.PosNegDialog;

import java.util.ArrayList;

@SuppressLint("HandlerLeak")
public class ModeChangeActivity extends BaseActivity {
	ListView lv_ap;
	ModeChangeAdapter aiadapter;
	volatile boolean isrunning = false,isok=true;
	MyProgressDialog searchdialog,mdialog;
	AsyncTask_Thread asyncthread;
	private ArrayList<String> arrstr = new ArrayList<String>();
	String pwd;
	PosNegDialog pnd;
	volatile int count_ok=0,countHF=0;
	MyApplication myapp;
	Handler handler = new Handler() {
		@SuppressLint("ShowToast")
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				String message = (String) msg.obj;
				Log.i("收到的1", message);
				String[] lines = message.split("\n");
				if (message.length() > 1 && message.contains(",")) {
					for (int i = 2; i < lines.length; i++) {
						if (lines[i].length() > 1 && lines[i].contains(",")) {
							arrstr.add(lines[i]);
						}
					}
				}
				aiadapter.notifyDataSetChanged();
				Message msg_dissmissdialog = obtainMessage();
				msg_dissmissdialog.what = 4;
				sendMessageDelayed(msg_dissmissdialog, 1000);
				break;
			case 2:
				count_ok++;
				String backmsg = (String) msg.obj;
				Log.i("收到的2", backmsg+"count_ok="+count_ok);
				if(count_ok>=5){
					if(mdialog!=null&&mdialog.isShowing()){

					mdialog.dismiss();
					
					//转入
					final Intent intent = new Intent(ModeChangeActivity.this,APListActivity.class);
					
					ModeChangeActivity.this.startActivity(intent); 
					ModeChangeActivity.this.finish();
					myapp.stopSocket();
					Toast.makeText(ModeChangeActivity.this, "模式转换成功", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case -1:
				// a receive ended: this ends the search; a mode change goes on with its next command
				if(asyncthread!=null&&isrunning&&lastPosition==-1){
				asyncthread.stopinner();	
				asyncthread.cancel(true);
				asyncthread=null;
				}
				break;
			case 4:
				if(searchdialog != null){
				if (searchdialog.isShowing())
					searchdialog.dismiss();
				}
				break;
			default:
				break;
			}
		};
	};

	DatagramSocketThread dst = new DatagramSocketThread(MyApplication.connectIp, 48899, handler);
	private final String OK = "+ok";
	private final String ATWSCAN = "AT+WSCAN\r";
	private final String ATQ = "AT+Q\r";
	private final String ATWMODESTA = "AT+WMODE=STA\r";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_modechange);
		Log.i("ipppp", MyApplication.connectIp);
		myapp = (MyApplication) this.getApplication();
		lv_ap = (ListView) this.findViewById(R.id.lv_ap);
		aiadapter = new ModeChangeAdapter(this, arrstr);
		lv_ap.setAdapter(aiadapter);
		lv_ap.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ModeChange(position);
			}
		});
		searchAPThread();
	}
	
	// 模式转换开始
	int lastPosition = -1;
	protected void ModeChange(final int connect_to) {
		count_ok = 0;
		Log.i("模式转换", "模式转换开始ModeChange()");
		final String[] type = arrstr.get(connect_to).split(",")[3].split("/");
		if (type[0].equals("NONE")) {
			toeditpwd(connect_to, false);
			Log.i("模式转换", "没有密码直接进入");
		} else {
			toeditpwd(connect_to, true);
			Log.i("模式转换", "!type[0].equals(NONE)===需要输入密码弹出输入框");
		}
	}

	private void toeditpwd(final int position, boolean needpwd) {
		if (needpwd) {
			Log.i("模式转换", "toeditpwd(true)");
				pnd = new PosNegDialog(this, new PosNegDialog.ClickCallBack() {

					@Override
					public void onPositiveBtnClicked() {
						pnd.dismiss();
						pwd = pnd.getpwd();
						lastPosition = position;
						if(asyncthread!=null&&isrunning){
							asyncthread.stopinner();	
							asyncthread.cancel(true);
							asyncthread=null;
							}
						asyncthread = new AsyncTask_Thread();
						asyncthread.execute(2);
						StartModechange();
					}

					@Override
					public void onNegativeBtnClicked() {
						pnd.dismiss();
						return;
					}
				});
				pnd.setTitle("请输入密码");
				pnd.show();
		}
		else {
			Log.i("模式转换", "toeditpwd(false)");
			lastPosition = position;
			if(asyncthread!=null&&isrunning){
				asyncthread.stopinner();	
				asyncthread.cancel(true);
				asyncthread=null;
			}
			asyncthread = new AsyncTask_Thread();
			asyncthread.execute(2);
			StartModechange();
			
		}
	}

	private void StartModechange() {
		isok =true;
		if(mdialog==null){
				mdialog=MyProgressDialog.createProgressDialog(this,20*1000,
						new MyProgressDialog.OnTimeOutListener() {
							@Override
							public void onTimeOut(ProgressDialog dialog) {
								isok = false; // 超时后后台不再等待回复
								if (count_ok <= 5) {
									if(count_ok==5){
									count_ok = 0;
									isok = false;
								
										
										//转入
										Intent intent = new Intent(ModeChangeActivity.this,APListActivity.class);
										ModeChangeActivity.this.startActivity(intent); 
										ModeChangeActivity. this.finish();
										Toast.makeText(ModeChangeActivity.this, "模式转换成功", Toast.LENGTH_SHORT).show();
									}
								}
							}
						});
					
				mdialog.setTitle("模式转换");
				mdialog.setMessage("模式转换中请勿终止操作");
				mdialog.show();
		}
		else {
			mdialog.setTitle("模式转换");
			mdialog.setMessage("模式转换中请勿终止操作");
			mdialog.show();
		}
	
	}

	private String getSendingMsg() {
		String[] type = arrstr.get(lastPosition).split(",")[3].split("/");// 模式转换设置密码根据type进行编码加密方式
		String type0 = type[0];
		String type1 = "";
		String key_command = "";
		if (type.length > 1) {
			type1 = type[1];
		}
		if (type[0].equals("WEP")) {
			key_command = "AT+WSKEY=OPEN,WEP-H," + pwd + "\r";
		} else if (type[0].equals("NONE")) {
			key_command = "AT+WSKEY=OPEN,NONE,"+"\r";
		} else {
			if (type[0].equals("WPA1PSKWPA2PSK")) {
				type0 = "WPAPSK";
			}
			if (type1.equals("TKIPAES")) {
				type1 = "AES";
			}
			key_command = "AT+WSKEY=" + type0 + "," + type1 + "," + pwd
					+ "\r";
		}
		return key_command;
	}

	private String updatessid() {
		String[] fields = arrstr.get(lastPosition).split(",");
		Log.i("123", "AT+WSSSID="+fields[1] + "\r");
		return "AT+WSSSID=" + fields[1] + "\r";
	}

	public void closeapp(View v){
		if(myapp.socketThread!=null){
		this.finish();
		}else{
			myapp.exitApp();
		}
	}
	public void searchAp(View v) {
		searchAPThread();
	}

	private void searchAPThread() {
		arrstr.clear();
		aiadapter.notifyDataSetChanged();
		if(asyncthread!=null){
		asyncthread.stopinner();	
		asyncthread.cancel(true);
		asyncthread=null;
		}
		asyncthread = new AsyncTask_Thread();
		asyncthread.execute(1);

		if (searchdialog == null) {
			searchdialog = MyProgressDialog.createProgressDialog(this, 6 * 1000,
					new MyProgressDialog.OnTimeOutListener() {

						@Override
						public void onTimeOut(ProgressDialog dialog) {
							if (aiadapter.getCount() > 0) {
								Toast.makeText(ModeChangeActivity.this, "搜索成功", Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(ModeChangeActivity.this, "搜索完毕", Toast.LENGTH_SHORT).show();
							}
						}
					});
			searchdialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					if (aiadapter.getCount()>0) {
						Toast.makeText(ModeChangeActivity.this, "搜索成功", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(ModeChangeActivity.this, "搜索完毕", Toast.LENGTH_SHORT).show();
					}
				}
			});
			searchdialog.setTitle("搜索可用WIFI");
			searchdialog.setMessage("正在可用WIFI信息");
			searchdialog.show();
		} else {
			searchdialog.setTitle("搜索可用WIFI");
			searchdialog.setMessage("正在可用WIFI信息");
			searchdialog.show();
		}
	}


	private class AsyncTask_Thread extends AsyncTask<Integer, Integer, Integer> {
		@Override
		protected void onPreExecute() {
			if (dst == null) {
				dst = new DatagramSocketThread(MyApplication.connectIp, 48899, handler);
			}
			isrunning = true;
			isok = true;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		};

		@Override
		protected void onProgressUpdate(Integer... values) {

		}

		@Override
		protected void onPostExecute(Integer result) {

			if (result == 1) {
				
			}
		}

		public void stopinner() {
			dst.isalwaysrun = false;
			dst.stopsocket();
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			Log.i("sock", "threadrundoinback");
			if (params[0] == 1) {
				// 寻找WIFI列表
				if (countHF == 0) {
					dst.SendString("HF-A11ASSISTHREAD", 0);
					countHF++;
				}
				dst.SendString(OK, 0);
				dst.SendString(ATWSCAN, 1);// 扫描结果
			} if (params[0] == 2) {
				// 模式转换开始步骤
				dst.SendString(OK, 2);
				dst.SendString(updatessid(), 2);//修改ssid
				dst.SendString(getSendingMsg(), 2);// 发送密码
				dst.SendString("AT+TCPB=on"+"\r", 2);//开启tcp
                dst.SendString("AT+TCPADDB=gw.vendor.example"+"\r", 2);//设置tcp连接的地址
                dst.SendString("AT+TCPPTB=9999"+"\r", 2); //设置端口号 
                dst.SendString("AT+TCPTOB=0"+"\r", 2);
				// 等待前面的命令都收到回复后再切换模式
				while(isok){
				if(count_ok>=5){
				dst.SendString(ATWMODESTA, 3);//STA工作
				dst.SendString(ATWMODESTA, 3);
				dst.SendString(ATWMODESTA, 3);
				dst.SendString("AT+Z"+"\r", 3); //重启WIFI
				dst.SendString("AT+Z"+"\r", 3);
				dst.SendString("AT+Z"+"\r", 3);
				isok = false;
				break;
			  }
			}
				return 2;
			} if(params[0] == 3) {
				Log.i("123", "par3");
				dst.SendString(ATQ, 0);}
			return 1;
		}

	}
	@Override
	protected void onStop() {
		super.onStop();
		if(asyncthread!=null&&isrunning){
			asyncthread.cancel(true);
			asyncthread=null;
		}
	}
	private void connectSocket() {
		myapp.startSocket(myapp.controller_ip);
		byte[] macbyte = myapp.getMacBytes();
		byte[] msg = new byte[14];
		msg[0] = (byte)'\u00AA';
		msg[1] = (byte)'\u0055';
		msg[6] = (byte)'\u0007';
		msg[7] = (byte)'\u00A7';
		msg[8] = macbyte[0];
		msg[9] = macbyte[1];
		msg[10] = macbyte[2];
		msg[11] = macbyte[3];
		msg[12] = macbyte[4];
		msg[13] = macbyte[5];
		myapp.sendSocket(msg);
	}
}
