/*
 * Edits or deletes one security device taken from the shared myapp.arrse list. The user changes
 * name, room, type, event and flags, which are held in pending fields. addlamp or delete builds a
 * byte frame, shows a progress dialog and sends it with myapp.sendSocket. myReciever turns the
 * server's result broadcasts into handler messages. On success the item is updated or removed, the
 * list is saved through DataSPUtil and table version tv2 is raised; on failure the list is fetched
 * again and the screen returns to SecurityConfigActivity.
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
import com.ixvemex.model.SecurityItem;
import com.ixvemex.util.DataSPUtil;
import com.ixvemex.util.MyProgressDialog;

import java.io.UnsupportedEncodingException;

public class EditSecurityActivity extends BaseActivity {
	/**
	 * si is the element of myapp.arrse being edited, so setting fields on it changes the shared
	 * list directly.
	 */
	SecurityItem si;
	MyApplication myapp;
	TextView tv_lamptype,tv_lampid,tv_lamproom,tv_securitytitle;
	EditText et_lampname;
	CheckBox cb_ifalarm,cb_ifrecievemsg;
	TextView tv_type;
	TextView tv_event;
	MyProgressDialog mdialog;
	Handler handler;
	myReciever myreciever;
	int count_timeout=0;
	/**
	 * msg_case records which request awaits a reply (MSG_MODIFY or MSG_DELETE); the success case
	 * resets it to 0, so a repeated success broadcast does nothing.
	 */
	int msg_case;
	int MSG_MODIFY=1000;
	int MSG_DELETE=2000;
	private int seteventid=0;
	private int settype,setroom;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_security);
		myapp=(MyApplication) getApplication();
		// The position extra indexes myapp.arrse; without the extra the first item is edited.
		si=myapp.arrse.get(getIntent().getIntExtra("position", 0));
		// The chosen event, type and room are held here and copied into si only after a confirmed
		// modify.
		seteventid=si.getEvent_num();
		settype=si.getDevice_type();
		setroom=si.getFrom_room();
		
		tv_event=(TextView) findViewById(R.id.tv_event);
		// The null check leaves the event label as laid out when the id is 0 or matches no event.
		if(myapp.find_eventitembyid(seteventid)!=null){
			tv_event.setText(myapp.find_eventitembyid(seteventid).getName());
		}
		tv_type=(TextView) findViewById(R.id.tv_edit);
		tv_type.setText(si.getDevice_type()+"");
		tv_lampid=(TextView) findViewById(R.id.tv_lampid);
		tv_lampid.setText(si.getId()+"");
		
		tv_lamptype=(TextView) findViewById(R.id.tv_lamptype);
		tv_lamproom=(TextView) findViewById(R.id.tv_lamproom);
		et_lampname=(EditText) findViewById(R.id.et_lampname);
		cb_ifalarm=(CheckBox) findViewById(R.id.cb1);
		cb_ifrecievemsg=(CheckBox) findViewById(R.id.cb2);
		tv_securitytitle=(TextView)findViewById(R.id.tv_securitytitle);
		tv_securitytitle.setText("编辑安防");
		et_lampname.setText(si.getDevice_name().trim());
		
		// Stored device types are wire codes from get_send_lamp_type, so subtracting 231 (0xe7)
		// turns code 0xe9 back into index 2 of securitylamps.
		tv_lamptype.setText(myapp.securitylamps[si.getDevice_type()-231]);
		for(int i=0;i<myapp.arrri.size();i++)
		{
			// The room label takes the name of the first arrri entry whose id equals the item's
			// room; with no match the label is left untouched.
			if(si.getFrom_room() == myapp.arrri.get(i).getId())
			{
				tv_lamproom.setText(myapp.arrri.get(i).getRoomName());
				break;
			}
				
			
			
		}
		if(si.getIf_set()==1){
			cb_ifalarm.setChecked(true);
		}else{
			cb_ifalarm.setChecked(false);
		}
		if(si.getIf_log()){
			cb_ifrecievemsg.setChecked(true);
		}else{
			cb_ifrecievemsg.setChecked(false);
		}
		
		
		myreciever=new myReciever();
		IntentFilter filter=new IntentFilter();
		filter.addAction("ixvemex.activity.AddLampActivity_Broadcast");
		filter.addAction("ixvemex.Myapplication.GETLIST_SUCCESS");
		registerLocalReceiver(myreciever, filter);
		// The Handler is created on the UI thread, so the receiver's messages run there: 1 is a
		// success reply, 2 a failure, 3 a finished list refresh.
		handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what)
				{
				case 1:
					//获得从服务器返回的信息
					
					if(msg_case==MSG_MODIFY)
					{
						//服务器返回修改设备结果
						count_timeout=0;
						msg_case=0;
						//隐藏输入法
						InputMethodManager imm=(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
						//设备保存
						DataSPUtil util=new DataSPUtil(EditSecurityActivity.this);
						si.setEvent_num(seteventid);
						si.setDevice_name(et_lampname.getText().toString());
						// The device type is saved as a wire code: a chosen index 2 becomes 0xe9,
						// while an unchanged settype such as 231 passes through the mapping's
						// default case.
						si.setDevice_type(get_send_lamp_type(settype));
						si.setFrom_room(setroom);
						if(cb_ifalarm.isChecked()){
							si.setIf_set(1);
						}else{
							si.setIf_set(0);
						}
						if(cb_ifrecievemsg.isChecked()){
							si.setIf_log(true);
						}else{
							si.setIf_log(false);
						}
						// The whole list is persisted and then tv2 is raised, so later frames
						// carry the new version; the modify frame itself went out with the old
						// value.
						util.setarrsefronsp(myapp.arrse);
						//table版本号修改
						myapp.tv2++;
						myapp.setTableVersion(myapp.tv1, myapp.tv2, myapp.tv3, myapp.tv4, myapp.tv5);
						//跳转
						Toast.makeText(EditSecurityActivity.this, "操作成功", Toast.LENGTH_LONG).show();
						finish();
					}else if(msg_case==MSG_DELETE)
					{
						//服务器返回删除结果
						count_timeout=0;
						msg_case=0;
						//隐藏输入法
						InputMethodManager imm=(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
						//设备删除
						DataSPUtil util=new DataSPUtil(EditSecurityActivity.this);
						// remove(Object) drops the first element equal to si, so the right item
						// goes even if list positions have changed.
						myapp.arrse.remove(si);
						util.setarrsefronsp(myapp.arrse);
						//table版本号修改
						myapp.tv2++;
						myapp.setTableVersion(myapp.tv1, myapp.tv2, myapp.tv3, myapp.tv4, myapp.tv5);
						//跳转
						Toast.makeText(EditSecurityActivity.this, "删除成功", Toast.LENGTH_LONG).show();
						Intent intent=new Intent(EditSecurityActivity.this, SecurityConfigActivity.class);
						startActivity(intent);
						finish();
						
						
					}
					
					break;
				// On failure getList refreshes the data and shows the progress dialog; the
				// GETLIST_SUCCESS broadcast then arrives here as case 3.
				case 2:
					//服务器返回操作失败
					count_timeout=0;
					//获取最新列表
					getList();
					//隐藏输入法
					InputMethodManager im=(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
					break;
				case 3:
					//接收到数据更新成功的信息
					if(mdialog!=null&&mdialog.isShowing())
					{
						mdialog.dismiss();
					}
					// The app's timeout flag is cleared before returning to SecurityConfigActivity
					// with the refreshed data.
					myapp.isConnectTimeOut=false;
					Toast.makeText(EditSecurityActivity.this, "数据更新完毕，请重新修改", Toast.LENGTH_LONG).show();
					Intent intent=new Intent(EditSecurityActivity.this, SecurityConfigActivity.class);
					startActivity(intent);
					finish();
					break;
				}
			}
		};
	}
	public void closeme(View v)
	{
		InputMethodManager im=(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		finish();
	}
	
	//选择情景
	public void setevent(View v)
	{
		Intent intent=new Intent();
		intent.setClass(this, SecuritySelectEventActivity.class);
		startActivityForResult(intent, 2);
	}
	
	//选择房间
		public void selectlamproom(View v)
		{
			Intent intent=new Intent();
			intent.setClass(this, LampSelectRoomActivity.class);
			startActivityUpForResult(intent, 0);
		}
		//选择安防设备的类型
		public void selectlamptype(View v)
		{
			Intent intent=new Intent();
			intent.setClass(this, SecuritySelectTypeActivity.class);
			startActivityUpForResult(intent, 1);
		}
	
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Child screens return a list index as the result code, with -1 meaning nothing was
			// chosen.
			if(requestCode==0)
			{
				switch(resultCode)
				{
				case -1:
					break;
				default:
					tv_lamproom.setText(myapp.arrri.get(resultCode).getRoomName());
					// setroom keeps the room id rather than the list index, because the frame and
					// si both hold ids.
					setroom=myapp.arrri.get(resultCode).getId();
					break;
				}
			}
			
			if(requestCode==1)
			{
				switch(resultCode)
				{
				case -1:
					
					break;
				default:
					
					tv_lamptype.setText(myapp.securitylamps[resultCode]);
					// settype now holds an index 0-7, not a stored code; get_send_lamp_type
					// converts it when sending and saving.
					settype=resultCode;
					tv_type.setText(settype+"");
					tv_lampid.setText(si.getId()+"");
					break;
				}
			}
			if(requestCode==2){
				switch(resultCode)
				{
				// -2 clears the event, so id 0 is sent and saved.
				case -2:
					//清除情景
					seteventid=0;
					tv_event.setText("未设置");
					break;
				case -1:			
					break;
				default:
					// The arrei index is turned into the event's id, which is what the frame
					// carries.
					seteventid=myapp.arrei.get(resultCode).getId();
					if(myapp.find_eventitembyid(seteventid)!=null){
						tv_event.setText(myapp.find_eventitembyid(seteventid).getName());
					}
					break;
				}
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
		
		
		
	/**
	 * Maps a type index 0-7 to codes 0xe7-0xee, e.g. 3 gives 0xea; any other value, such as a
	 * stored 0xe9 or -1, comes back unchanged.
	 */
	private int get_send_lamp_type(int type)
	{
		int sendlamptype;
		switch(type)
		{
		case 0:
			sendlamptype=0xe7;
			break;
		case 1:
			sendlamptype=0xe8;
			break;
		case 2:
			sendlamptype=0xe9;
			break;
		case 3:
			sendlamptype=0xea;
			break;
		case 4:
			sendlamptype=0xeb;
			break;
		case 5:
			sendlamptype=0xec;
			break;
		case 6:
			sendlamptype=0xed;
			break;
		case 7:
			sendlamptype=0xee;
			break;
		default:
			sendlamptype=type;
			break;
		}
		return sendlamptype;
	}
	
	
	/**
	 * 展示handler回调的show
	 */
	private void showdialog(int timeout,String title,String msg,final Handler callback)
	{
		// One dialog is created and then reused: a showing one is dismissed and given the new
		// timeout and listener. On timeout it shows a toast and sets myapp.msg_case to -1;
		// callback receives message 4 only when count_timeout exceeds 3.
		if(mdialog==null)
		{
			mdialog=MyProgressDialog.createProgressDialog(EditSecurityActivity.this, timeout,new MyProgressDialog.OnTimeOutListener() {
				@Override
				public void onTimeOut(ProgressDialog dialog) {
					Toast.makeText(EditSecurityActivity.this, "操作超时", Toast.LENGTH_SHORT).show();
					myapp.msg_case=-1;
					if(count_timeout>3)
					{
						callback.sendEmptyMessage(4);
					}
				}
			});
		}else
		{
			if(mdialog.isShowing()){
				mdialog.dismiss();
			}
			mdialog.setTimeOut(timeout,new MyProgressDialog.OnTimeOutListener() {
				@Override
				public void onTimeOut(ProgressDialog dialog) {
					Toast.makeText(EditSecurityActivity.this, "操作超时", Toast.LENGTH_SHORT).show();
					myapp.msg_case=-1;
					if(count_timeout>3)
					{
						callback.sendEmptyMessage(4);
					}
				}
			});
		}
		
		
		
		mdialog.setTitle(title);
		mdialog.setMessage(msg);
		// The back key may dismiss the dialog, but a touch outside it may not.
		mdialog.setCancelable(true);
		mdialog.setCanceledOnTouchOutside(false);
		mdialog.show();
	}
		//获取表列表
		private void getList()
		{
			
			// This screen learns that the refresh ended only from the GETLIST_SUCCESS broadcast,
			// handled as case 3.
			myapp.getList(true);
			showdialog(10000, "数据有更新", "更新数据中", handler);
		}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	protected void onDestroy() {
		unregisterReceiver(myreciever);
		if(mdialog!=null&&mdialog.isShowing()){
			mdialog.dismiss();
		}
		super.onDestroy();
	}
	/**
	 * 修改安防设备
	 * @param v
	 * @throws UnsupportedEncodingException 
	 */
	public void addlamp(View v) throws UnsupportedEncodingException
	{
		// An item whose error field is "error" is rejected before any other check or send.
		if(si.getError().equals("error"))
		{
			Toast.makeText(this, "设备数量超过上限，请删除后再次添加！", Toast.LENGTH_LONG).show();
			return;
		}
		if(tv_lamptype.getText().length()==0)
		{
			Toast.makeText(this, "请选择设备类型！", Toast.LENGTH_LONG).show();
			return;
		}
		if(tv_lamproom.getText().length()==0)
		{
			Toast.makeText(this, "请选择设备所属房间！", Toast.LENGTH_LONG).show();
			return;
		}
		String liName=et_lampname.getText().toString();
		// The limit of 5 UTF-16 units keeps the UTF-16BE bytes within the 10-byte field: "客厅"
		// gives 4 bytes and the last 6 stay zero.
		if(liName.length()>5)
		{
			Toast.makeText(this, "设备名最多不得超过5个字", Toast.LENGTH_LONG).show();
			return;
		}
		byte[] name_bytes =liName.getBytes("UTF-16BE");
		byte[] new_name_bytes=new byte[10];
		for(int i=0;i<name_bytes.length;i++)
		{
			new_name_bytes[i]=name_bytes[i];
		}
		// The app-level msg_case is set to MSG_LAMP_HANDLE, as delete also does, before the frame
		// is sent.
		myapp.msg_case=myapp.MSG_LAMP_HANDLE;
		int sendlamptyep=get_send_lamp_type(settype);
		// get_send_lamp_type returns -1 only for a settype of -1; then nothing is sent and no
		// dialog opens.
		if(sendlamptyep==-1)
		{
			return;
		}
		byte[] msg_others;
		// In long-range mode the same bytes are wrapped by getSendMSG_forserver before sending.
		if(!myapp.isLong_range_control){
			// 28-byte frame: fixed leading bytes, current tv2, item id, three bytes parsed from
			// the first six hex digits of getStr_id ("0A1B2C" gives 0x0A, 0x1B, 0x2C), type code,
			// 10 name bytes, alarm flag, room id and event id. getStr_id must begin with six hex
			// digits, or the parsing throws.
			msg_others=new byte[]{
	        		(byte)0xaa,
	        		(byte)0x55,
	        		(byte)0x01,
	        		(byte)0x01,
	        		(byte)0x01,
	        		(byte)0x01,
	        		(byte)21,
	        		(byte)0xB3,
	        		(byte)0x06,
	        		(byte)myapp.tv2,
	        		(byte)si.getId(),
	        		(byte)Integer.parseInt(si.getStr_id().substring(0, 2),16),
	        		(byte)Integer.parseInt(si.getStr_id().substring(2, 4),16),
	        		(byte)Integer.parseInt(si.getStr_id().substring(4, 6),16),
	        		(byte)sendlamptyep,
	        		new_name_bytes[0],
	        		new_name_bytes[1],
	        		new_name_bytes[2],
	        		new_name_bytes[3],
	        		new_name_bytes[4],
	        		new_name_bytes[5],
	        		new_name_bytes[6],
	        		new_name_bytes[7],
	        		new_name_bytes[8],
	        		new_name_bytes[9],
	        		(byte)(cb_ifalarm.isChecked()?1:0),
	        		(byte)setroom,
	        		(byte) seteventid
	        		
	        		};
		}else{
			//远程数据
			msg_others=myapp.getSendMSG_forserver(new byte[]{
	        		(byte)0xaa,
	        		(byte)0x55,
	        		(byte)0x01,
	        		(byte)0x01,
	        		(byte)0x01,
	        		(byte)0x01,
	        		(byte)21,
	        		(byte)0xB3,
	        		(byte)0x06,
	        		(byte)myapp.tv2,
	        		(byte)si.getId(),
	        		(byte)Integer.parseInt(si.getStr_id().substring(0, 2),16),
	        		(byte)Integer.parseInt(si.getStr_id().substring(2, 4),16),
	        		(byte)Integer.parseInt(si.getStr_id().substring(4, 6),16),
	        		(byte)sendlamptyep,
	        		new_name_bytes[0],
	        		new_name_bytes[1],
	        		new_name_bytes[2],
	        		new_name_bytes[3],
	        		new_name_bytes[4],
	        		new_name_bytes[5],
	        		new_name_bytes[6],
	        		new_name_bytes[7],
	        		new_name_bytes[8],
	        		new_name_bytes[9],
	        		(byte)(cb_ifalarm.isChecked()?1:0),
	        		(byte)setroom,
	        		(byte) seteventid
	        		
	        		});
		}
		
		//弹出进度条
		showdialog(10000, "修改设备", "数据发送中请稍后......", handler);
		// msg_case must be set before sendSocket so that the success case can tell this reply is a
		// modify.
		msg_case=MSG_MODIFY;
		myapp.sendSocket(msg_others);

		
	}
	
	/**
	 * 删除安防
	 * @param v
	 */
	public void delete(View v)
	{
		byte[] msg;
		if(!myapp.isLong_range_control){
			// 17-byte delete frame in which unset bytes stay zero; it carries all five table
			// versions and the item id.
			msg=new byte[17];
			msg[0]=(byte) 0xaa;
			msg[1]=(byte) 0x55;
			msg[2]=(byte) 0x01;
			msg[6]=(byte) 10;
			msg[7]=(byte) 0xB4;
			msg[8]=(byte) myapp.tv1;
			msg[9]=(byte) myapp.tv2;
			msg[10]=(byte) myapp.tv3;
			msg[11]=(byte) myapp.tv4;
			msg[12]=(byte) myapp.tv5;
			msg[13]=6;
			msg[14]=(byte) si.getId();
		}else{
			//远程数据
			byte[] bs=new byte[17];
			bs[0]=(byte) 0xaa;
			bs[1]=(byte) 0x55;
			bs[2]=(byte) 0x01;
			bs[6]=(byte) 10;
			bs[7]=(byte) 0xB4;
			bs[8]=(byte) myapp.tv1;
			bs[9]=(byte) myapp.tv2;
			bs[10]=(byte) myapp.tv3;
			bs[11]=(byte) myapp.tv4;
			bs[12]=(byte) myapp.tv5;
			bs[13]=6;
			bs[14]=(byte) si.getId();
			// In long-range mode the frame is wrapped by getSendMSG_forserver.
			msg=myapp.getSendMSG_forserver(bs);
		}
		myapp.msg_case=myapp.MSG_LAMP_HANDLE;
		// MSG_DELETE selects the delete branch when the success broadcast arrives.
		msg_case=MSG_DELETE;
		showdialog(10000, "删除设备", "数据发送中请稍后......", handler);
		myapp.sendSocket(msg);
	}

	
	/**
	 * 服务器请求结果广播接收者
	 */
	class myReciever extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// The "设备操作" extra maps "成功" to message 1 and "失败" to 2, and any other value or none
			// is ignored; GETLIST_SUCCESS maps to 3.
			String action=intent.getAction();
			if(action.equals("ixvemex.activity.AddLampActivity_Broadcast"))
			{
				String result=intent.getStringExtra("设备操作");
				if(result!=null&&result.equals("成功"))
				{
					Message msg=handler.obtainMessage();
					msg.what=1;
					msg.sendToTarget();
				}else if(result!=null&&result.equals("失败"))
				{
					Message msg=handler.obtainMessage();
					msg.what=2;
					msg.sendToTarget();
				}
					
			}else if(action.equals("ixvemex.Myapplication.GETLIST_SUCCESS"))
			{
				Message msg=handler.obtainMessage();
				msg.what=3;
				msg.sendToTarget();
			}
		}
		
	}

}
