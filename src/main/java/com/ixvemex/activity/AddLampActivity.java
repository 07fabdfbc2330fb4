/*
 * Lets the user build one new device entry (type, room, a name of up to five characters, a
 * favourite flag), encode it as a 24-byte add frame and send it through the application's socket,
 * either raw or wrapped by getSendMSG_forserver when isLong_range_control is set. Replies arrive
 * as local broadcasts that myReciever turns into Handler messages: 1 stores the item in arrli and
 * SharedPreferences and bumps a counter, 2 triggers a list refetch, and 3 reports that the refetch
 * finished and reopens LampConfigActivity. Once showdialog has created mdialog, later calls reuse
 * it for both the send wait and the refetch wait.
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

/**
 *@ClassName AddLampActivity.java
 *@introduction 添加单个设备
 */
public class AddLampActivity extends BaseActivity {
	/**用于实现线程间通信**/
	Handler handler;
	/**解析用户输入的新设备信息**/
	LampItem li;
	MyApplication myapp;
	/**等待网络数据返回的dialog**/
	MyProgressDialog mdialog;
	/**显示设备ID的TextView**/
	TextView tv_lampid;
	/**显示设备型号**/
	TextView tv_lamptype;
	/**显示设备所属房间**/
	TextView tv_lamproom;
	/**输入设备的名字**/
	EditText et_lampname;
	/**显示该设备是否放入喜爱之家**/
	CheckBox cb_lampislike;
	/**用于动态注册广播**/
	myReciever myreciever;
	/**
	 * Consecutive-timeout counter: messages 1 and 2 reset it to 0, and the timeout listener in
	 * showdialog sends message 4 to its callback only once this exceeds 3.
	 */
	int count_timeout = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_addlamp);
		myapp = (MyApplication) getApplication();
		//li用于存储所添加的设备信息
		li = new LampItem(this);
		tv_lampid = (TextView) findViewById(R.id.tv_lampid);
		//初始化显示的ID
		tv_lampid.setText(li.getId()+"");
		tv_lamptype = (TextView) findViewById(R.id.tv_lamptype);
		tv_lamproom = (TextView) findViewById(R.id.tv_lamproom);
		et_lampname = (EditText) findViewById(R.id.et_lampname);
		cb_lampislike = (CheckBox) findViewById(R.id.cb_lampislike);
		myreciever = new myReciever();
		IntentFilter intentfilter = new IntentFilter();
		intentfilter.addAction("ixvemex.activity.AddLampActivity_Broadcast");
		intentfilter.addAction("ixvemex.Myapplication.GETLIST_SUCCESS");
		// Both actions go to the same receiver, which turns them into handler messages 1, 2 or 3,
		// so the follow-up work runs on the main looper this Handler takes from onCreate.
		registerLocalReceiver(myreciever, intentfilter);
		handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					//设备添加成功
					count_timeout = 0;
					//隐藏软键盘
					InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
					//并将数据保存到sp中
					DataSPUtil dsu = new DataSPUtil(AddLampActivity.this);
					// The item joins the shared in-memory list first, and then the whole list is
					// written back through DataSPUtil, so the memory and stored copies match.
					myapp.arrli.add(li);//保存到内存中
					dsu.setarrlifronsp(myapp.arrli);
					// Types 3, 5 and 8 sent their frame with tv3, so only tv3 advances for them;
					// every other type was sent with tv2 and advances tv2. All five counters are
					// then stored together.
					switch (li.getType()) {
					case 3://空调窗帘场景存空调
						myapp.tv3++;
						break;
					case 5://空调窗帘场景存窗帘
						myapp.tv3++;
						break;
					case 8://空调窗帘场景存场景
						myapp.tv3++;
						break;
					default:
						myapp.tv2++;
						break;
					}
					myapp.setTableVersion(myapp.tv1,myapp.tv2,myapp.tv3,myapp.tv4,myapp.tv5);
					Toast.makeText(AddLampActivity.this, "操作成功", Toast.LENGTH_LONG).show();
					finish();
					break;
				case 2:
					//设备添加失败
					//刷新列表数据
					count_timeout = 0;
					// Failure is answered by refetching the list; getList also shows the wait
					// dialog, and the resulting GETLIST_SUCCESS broadcast comes back as message 3.
					getList();
					InputMethodManager im = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
					im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
					break;
				case 3://获得数据列表成功
					// The dialog is cancelable, so it may already be closed when the list arrives.
					if(mdialog!=null && mdialog.isShowing()){
						mdialog.dismiss();
					}
					myapp.isConnectTimeOut = false;
					Toast.makeText(AddLampActivity.this, "数据更新完毕，请重新添加", Toast.LENGTH_LONG).show();
					// Reopening the configuration screen and finishing this one makes the user
					// pick again against the refreshed data, as the toast asks.
					Intent intent = new Intent(AddLampActivity.this,LampConfigActivity.class);
					startActivity(intent);
					finish();
					break;
				}
			}
			
		};
	}
	
	/**
	 * 关闭本页面
	 * @param v
	 */
	public void closeme(View v){
		//隐藏软键盘
		InputMethodManager im = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		finish();
	}
	/**
	 * 提示框方法
	 * @param timeout
	 * @param title
	 * @param msg
	 */
	private void showdialog(int timeout,String title,String msg,final Handler callback){		
		// The dialog is created only on first use; later calls close a visible one and pass the
		// new timeout and listener through setTimeOut.
		if(mdialog == null){
			mdialog = MyProgressDialog.createProgressDialog(this, timeout, new MyProgressDialog.OnTimeOutListener() {
				@Override
				public void onTimeOut(ProgressDialog dialog) {
					Toast.makeText(AddLampActivity.this, "操作超时", Toast.LENGTH_SHORT).show();
					//下位机或设备不回数据时，超时视为操作失败
					myapp.msg_case = -1;
					// A timeout always sets msg_case to -1, but message 4 reaches the callback
					// only after count_timeout has gone above 3.
					if(count_timeout > 3){
						callback.sendEmptyMessage(4);
					}
				}
			});
		}else{
			if(mdialog.isShowing()){
				mdialog.dismiss();
			}
			mdialog.setTimeOut(timeout, new MyProgressDialog.OnTimeOutListener() {
				@Override
				public void onTimeOut(ProgressDialog dialog) {
					Toast.makeText(AddLampActivity.this, "操作超时", Toast.LENGTH_SHORT).show();
					//下位机或设备不回数据时，超时视为操作失败
					myapp.msg_case = -1;
					if(count_timeout > 3){
						callback.sendEmptyMessage(4);
					}
				}
			});
		}
		mdialog.setTitle(title);
		mdialog.setMessage(msg);
		mdialog.setCancelable(true);
		// The back key may cancel the dialog, while touches outside it are ignored.
		mdialog.setCanceledOnTouchOutside(false);
		mdialog.show();
	}
	
	/**
	 * 获取服务器端存储的列表
	 */
	private void getList(){
		// Requests the list with true, then shows the dialog with a timeout value of 10000 while
		// waiting for the GETLIST_SUCCESS broadcast.
		myapp.getList(true);
		showdialog(10000, "数据有更新", "更新数据中", handler);
	}
	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	protected void onDestroy() {
		// Stops myreciever and closes any visible dialog before the activity is destroyed.
		unregisterReceiver(myreciever);
		if(mdialog != null && mdialog.isShowing()){
			mdialog.dismiss();
		}
		super.onDestroy();
	}
	/**
	 * 添加按钮的逻辑
	 * @param v
	 * @throws UnsupportedEncodingException
	 */
	public void addlamp(View v) throws UnsupportedEncodingException{
		//先对当前设备进行判空
		if(li.getStrid().equals("error")){//判空1
			Toast.makeText(AddLampActivity.this, "设备数量超过上限，请删除后再次添加！", Toast.LENGTH_LONG).show();
			return;
		}
		if(tv_lamptype.getText().length() == 0){//判空2
			Toast.makeText(AddLampActivity.this, "请选择设备类型！", Toast.LENGTH_LONG).show();
			return;
		}
		if(tv_lamproom.getText().length() == 0){//判空3
			Toast.makeText(AddLampActivity.this, "请选择设备所属房间！", Toast.LENGTH_LONG).show();
			return;
		}
		String liName = et_lampname.getText().toString();
		li.setName(liName);
		// length() counts UTF-16 code units, and UTF-16BE writes two bytes per unit with no byte
		// order mark, so five units give at most 10 bytes, which always fit new_name_bytes.
		// Example: a 3-character name gives 6 bytes, and bytes 6 to 9 stay zero as padding.
		if(liName.length() <= 5){
			byte[] name_bytes = liName.getBytes("UTF-16BE");
			byte[] new_name_bytes = new byte[10];
			for(int i = 0;i < name_bytes.length;i++){
				new_name_bytes[i] = name_bytes[i];
			}
			if(cb_lampislike.isChecked()){//如果打着钩，进入喜爱之家
				li.setLike(true);
			}else{
				li.setLike(false);
			}
			byte[] msg_air;byte[] msg_tv;byte[] msg_music;byte[] msg_others;
			//根据输入的设备类型，进行相对应的解析
			myapp.msg_case = myapp.MSG_LAMP_HANDLE;
			switch (li.getType()) {
			case 3://空调
				li.setRemoter_id(2);
				// Every branch builds the same 24-byte layout: eight fixed header bytes, then 3 or
				// 2 matching which counter follows, that counter's current value, the remoter id,
				// a one-byte device id, the send type code, 10 name bytes and the room id. On LAN
				// it is sent as built; otherwise getSendMSG_forserver wraps it first.
				if(!myapp.isLong_range_control){//if lan
					// Air-conditioner ids are offset by 240 before the byte cast (id 241 becomes
					// 1), and type code 3 matches what get_send_lamp_type gives for type 3.
					msg_air = new byte[]{(byte)0xAA,0x55,1,1,1,1,0x11,(byte) 0xB3,3,(byte)myapp.tv3,(byte)li.getRemoter_id(),(byte)(li.getId()-240),3,new_name_bytes[0],new_name_bytes[1],new_name_bytes[2],new_name_bytes[3],new_name_bytes[4],new_name_bytes[5],new_name_bytes[6],new_name_bytes[7],new_name_bytes[8],new_name_bytes[9],(byte)li.getFromroom()};
				} else {//else wan
					msg_air = myapp.getSendMSG_forserver(new byte[]{(byte)0xAA,0x55,1,1,1,1,0x11,(byte) 0xB3,3,(byte)myapp.tv3,(byte)li.getRemoter_id(),(byte)(li.getId()-240),3,new_name_bytes[0],new_name_bytes[1],new_name_bytes[2],new_name_bytes[3],new_name_bytes[4],new_name_bytes[5],new_name_bytes[6],new_name_bytes[7],new_name_bytes[8],new_name_bytes[9],(byte)li.getFromroom()});
				}
				// The wait dialog is shown before the frame goes out; the reply is expected as the
				// AddLampActivity_Broadcast action.
				showdialog(10000,"添加设备","数据发送中请稍后......",handler);
				myapp.sendSocket(msg_air);
				break;
			case 5://窗帘
				li.setRemoter_id(2);
				if(!myapp.isLong_range_control){//if lan
					// Curtain ids are offset by 250 and carry type code 2.
					msg_tv = new byte[]{(byte)0xAA,0x55,1,1,1,1,0x11,(byte) 0xB3,3,(byte)myapp.tv3,(byte)li.getRemoter_id(),(byte)(li.getId() - 250),2,new_name_bytes[0],new_name_bytes[1],new_name_bytes[2],new_name_bytes[3],new_name_bytes[4],new_name_bytes[5],new_name_bytes[6],new_name_bytes[7],new_name_bytes[8],new_name_bytes[9],(byte)li.getFromroom()};
				} else {//else wan
					msg_tv = myapp.getSendMSG_forserver(new byte[]{(byte)0xAA,0x55,1,1,1,1,0x11,(byte) 0xB3,3,(byte)myapp.tv3,(byte)li.getRemoter_id(),(byte)(li.getId() - 250),2,new_name_bytes[0],new_name_bytes[1],new_name_bytes[2],new_name_bytes[3],new_name_bytes[4],new_name_bytes[5],new_name_bytes[6],new_name_bytes[7],new_name_bytes[8],new_name_bytes[9],(byte)li.getFromroom()});
				}
				showdialog(10000,"添加设备","数据发送中请稍后......",handler);
				myapp.sendSocket(msg_tv);
				break;
			case 8://音乐
				li.setRemoter_id(2);
				if(!myapp.isLong_range_control){
					// Music ids are offset by 260 and carry type code 4.
					msg_music = new byte[]{(byte)0xAA,0x55,1,1,1,1,0x11,(byte) 0xB3,3,(byte)myapp.tv3,(byte)li.getRemoter_id(),(byte)(li.getId() - 260),4,new_name_bytes[0],new_name_bytes[1],new_name_bytes[2],new_name_bytes[3],new_name_bytes[4],new_name_bytes[5],new_name_bytes[6],new_name_bytes[7],new_name_bytes[8],new_name_bytes[9],(byte)li.getFromroom()};
				} else {//else wan
					msg_music = myapp.getSendMSG_forserver(new byte[]{(byte)0xAA,0x55,1,1,1,1,0x11,(byte) 0xB3,3,(byte)myapp.tv3,(byte)li.getRemoter_id(),(byte)(li.getId() - 260),4,new_name_bytes[0],new_name_bytes[1],new_name_bytes[2],new_name_bytes[3],new_name_bytes[4],new_name_bytes[5],new_name_bytes[6],new_name_bytes[7],new_name_bytes[8],new_name_bytes[9],(byte)li.getFromroom()});
				}
				showdialog(10000,"添加设备","数据发送中请稍后......",handler);
				myapp.sendSocket(msg_music);
				break;
			default://其余设备
				// All other types use remoter id 1, the tv2 counter and the raw id, cut to its low
				// 8 bits by the cast.
				li.setRemoter_id(1);
				//取得对应的发送字符
				int sendlamptyep = get_send_lamp_type(li);
				// Types outside 0 to 14 have no code, so the add stops silently with no dialog and
				// nothing sent.
				if(sendlamptyep == -1){
					return;
				}
				if(!myapp.isLong_range_control){//if lan
					msg_others = new byte[]{(byte)0xAA,0x55,1,1,1,1,0x11,(byte) 0xB3,2,(byte)myapp.tv2,(byte)li.getRemoter_id(),(byte)li.getId(),(byte)sendlamptyep,new_name_bytes[0],new_name_bytes[1],new_name_bytes[2],new_name_bytes[3],new_name_bytes[4],new_name_bytes[5],new_name_bytes[6],new_name_bytes[7],new_name_bytes[8],new_name_bytes[9],(byte)li.getFromroom()};
				} else {//else wan
					msg_others = myapp.getSendMSG_forserver(new byte[]{(byte)0xAA,0x55,1,1,1,1,0x11,(byte) 0xB3,2,(byte)myapp.tv2,(byte)li.getRemoter_id(),(byte)li.getId(),(byte)sendlamptyep,new_name_bytes[0],new_name_bytes[1],new_name_bytes[2],new_name_bytes[3],new_name_bytes[4],new_name_bytes[5],new_name_bytes[6],new_name_bytes[7],new_name_bytes[8],new_name_bytes[9],(byte)li.getFromroom()});
				}
				showdialog(10000,"添加设备","数据发送中请稍后......",handler);
				myapp.sendSocket(msg_others);
				break;
			}
		}else{
			Toast.makeText(AddLampActivity.this, "设备名最多不得超过5个字", Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * 将设备类型转换为报文中发送的类型码，未知类型返回-1
	 */
	private int get_send_lamp_type(LampItem li){
		// -1 is the no-match result that addlamp checks; for example type 4 maps to 103 and type
		// 14 to 224.
		int sendlamptype = -1;
		switch (li.getType()) {
		case 0:
			sendlamptype = 1;
			break;
		case 1:
			sendlamptype = 102;
			break;
		case 2:
			sendlamptype = 101;
			break;
		case 3://空调
			sendlamptype = 3;
			break;
		case 4:
			sendlamptype = 103;
			break;
		case 5://窗帘
			sendlamptype = 2;
			break;
		case 6:
			sendlamptype = 201;
			break;
		case 7:
			sendlamptype = 202;
			break;
		case 8://音乐
			sendlamptype = 4;
			break;
		case 9:
			sendlamptype = 221;
			break;
		case 10:
			sendlamptype = 222;
			break;
		case 11:
			sendlamptype = 203;
			break;
		case 12:
			sendlamptype = 204;
			break;
		case 13:
			sendlamptype = 223;
			break;
		case 14:
			sendlamptype = 224;
			break;
		default:
			break;
		}
		return sendlamptype;
	}
	/**
	 * 选择设备类型的按钮响应
	 * @param v
	 */
	public void selectlamptype(View v){
		Intent intent = new Intent();
		intent.setClass(this, LampSelectTypeActivity.class);
		// Request code 1 marks a type choice in onActivityResult, which reads the result code as
		// the chosen index.
		startActivityUpForResult(intent, 1);
	}
	/**
	 * 选择所属房间按钮的响应
	 * @param v
	 */
	public void selectlamproom(View v){
		Intent intent = new Intent();
		intent.setClass(this, LampSelectRoomActivity.class);
		// Request code 0 marks a room choice.
		startActivityUpForResult(intent, 0);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_OK carries no choice here; any other result code is used directly as an index
		// into arrri. For example, result 2 shows the room name of arrri.get(2) and stores its id
		// as the item's room.
		if(requestCode == 0){//选择房间返回的结果
			switch (resultCode) {
			case RESULT_OK:
				break;
			default:
				tv_lamproom.setText(myapp.arrri.get(resultCode).getRoomName());
				li.setFromroom(myapp.arrri.get(resultCode).getId());
				break;
			}
		}
		if(requestCode == 1){//选择设备类型返回的结果
			switch (resultCode) {
			case RESULT_OK:
				break;
			default:
				// The index selects both the label in arrlampname and the item's type, and the id
				// label is redrawn after setType so it shows the id the item now holds.
				tv_lamptype.setText(myapp.arrlampname[resultCode]);
				li.setType(this,resultCode);
				tv_lampid.setText(li.getId()+"");
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * 用于动态注册的广播接收器
	 */
	class myReciever extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only the exact extras "成功" and "失败" produce messages; a missing or other value is
			// ignored.
			if(action.equals("ixvemex.activity.AddLampActivity_Broadcast")){
				String result = intent.getStringExtra("设备操作");
				if(result != null &&result.equals("成功")){
					Message msg = handler.obtainMessage();
					msg.what = 1;
					msg.sendToTarget();
				}else if(result != null &&result.equals("失败")){
					Message msg = handler.obtainMessage();
					msg.what = 2;
					msg.sendToTarget();
				}
			} else if(action.equals("ixvemex.Myapplication.GETLIST_SUCCESS")){
				// A list refresh becomes message 3 whatever extras it carries.
				Message msg = handler.obtainMessage();
				msg.what = 3;
				msg.sendToTarget();
			}
		}
	}
}
