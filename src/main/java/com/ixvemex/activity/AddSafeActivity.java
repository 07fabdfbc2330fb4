/*
 * Screen for creating or editing one one-key safe item: the user names it and ticks security items
 * from myapp.arrse, each with an on/off flag, and addevent packs the name and picks into a byte
 * frame sent through myapp.sendSocket. Nothing is saved until a reply arrives: myReciever turns
 * app broadcasts into handler messages, and the handler then saves myapp.arroi through DataSPUtil,
 * bumps table version tv4 and closes. Deleting follows the same send-then-wait path. Picks live in
 * the shared SecurityItem cache flags, which onResume rebuilds from the item's data map and
 * getvaluepair reads back.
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
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvemex.MyApplication;
import com.ixvemex.R;
import com.ixvemex.adapter.AddSafeAdapter;
import com.ixvemex.model.EventMap;
import com.ixvemex.model.OnekeysafeItem;
import com.ixvemex.model.SecurityItem;
import com.ixvemex.util.CommonUtil;
import com.ixvemex.util.DataSPUtil;
import com.ixvemex.util.MyProgressDialog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AddSafeActivity extends BaseActivity{
	private CheckBox cb_1;
	private CheckBox cb_2;
	private CheckBox cb_3;
	private CheckBox cb_4;
	private CheckBox cb_5;
	private CheckBox cb_6;
	private ListView lv_event;
	private EditText et_name;
	private MyApplication myapp;
	private AddSafeAdapter adapter;
	private myReciever myreciever;
	private TextView tv_addoredit;
	/**
	 * True when creating a new item, false when editing the entry at safeposition in myapp.arroi.
	 */
	private boolean ifadd;
	private Handler handler;
	private OnekeysafeItem safeitem;
	private int safeposition;
	private Button deleteevent;
	private int count_timeout;
	/**
	 * Single progress dialog reused by every showdialog call and dismissed in onDestroy.
	 */
	MyProgressDialog mdialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_safe);
		myapp=(MyApplication) getApplicationContext();
		et_name=(EditText) findViewById(R.id.et_eventname);
		lv_event=(ListView) findViewById(R.id.lv_event);
		tv_addoredit=(TextView) findViewById(R.id.tv_addoredit);
		deleteevent=(Button) findViewById(R.id.deleteevent);
		myreciever = new myReciever(); 
		IntentFilter filter = new IntentFilter(); 
		filter.addAction("ixvemex.activity.AddEventActivity_Broadcast");  
		filter.addAction("ixvemex.Myapplication.GETLIST_SUCCESS");
		registerLocalReceiver(myreciever, filter);
		// A missing extra means add mode, so a caller opening an existing item must pass
		// ifadd=false and its position.
		ifadd=getIntent().getBooleanExtra("ifadd", true);
		if(ifadd==true)
		{
			safeitem=new OnekeysafeItem(AddSafeActivity.this);			
			// 128 hex characters, the size of the 64-byte pair table that getvaluepair builds with
			// every byte set to 0xff.
			safeitem.setData("ffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffff");
			safeitem.setdatamap(safeitem.getData());
			safeitem.setName("布防"+safeitem.getId());
			et_name.setText(safeitem.getName());
			tv_addoredit.setText("添加布防");
			deleteevent.setVisibility(View.GONE);
		}
		else
		{
			// In edit mode safeitem is the same object held in myapp.arroi, so edits to it also
			// change the list.
			safeposition=getIntent().getIntExtra("position", 0);
			safeitem=myapp.arroi.get(safeposition);
			et_name.setText(safeitem.getName());
			tv_addoredit.setText("修改布防");
			deleteevent.setVisibility(View.VISIBLE);
		}
		// Built on the UI thread, so messages from myReciever are handled there: 1 is add or edit
		// confirmed, 2 is a request to refresh tables, 3 is refresh done and 5 is delete
		// confirmed.
		handler = new Handler(){
			  public void handleMessage (Message msg) {
					switch (msg.what) {
					case 1:
						{
							count_timeout=0;
							InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(AddSafeActivity.this.getCurrentFocus().getWindowToken(), 0); //强制隐藏键盘
							DataSPUtil util=new DataSPUtil(AddSafeActivity.this);	
							// tv4 is bumped before setTableVersion below, so the stored version
							// reflects this change.
							myapp.tv4=myapp.tv4+1;
							// The name is read from the field when the reply arrives, not when the
							// frame was sent, so text typed while waiting is what gets saved.
							safeitem.setName(et_name.getText().toString().trim());
							if(ifadd==true)
							{
								// cache_data was set in addevent just before sending, so the new
								// pair table is committed only after the reply reports success.
								safeitem.setData(safeitem.getCache_data());
								safeitem.setdatamap(safeitem.getData());
								myapp.arroi.add(safeitem);
							}
							else
							{
								// safeitem is the same object as arroi.get(safeposition) here,
								// so this updates the edited entry in place.
								myapp.arroi.get(safeposition).setData(safeitem.getCache_data());
								myapp.arroi.get(safeposition).setdatamap(myapp.arroi.get(safeposition).getData());
							}						
							// The whole list is written back, not just this item.
							util.setarronekeysafefronsp(myapp.arroi);
							myapp.setTableVersion(myapp.tv1, myapp.tv2, myapp.tv3, myapp.tv4, myapp.tv5);
							if(ifadd==true)
								Toast.makeText(AddSafeActivity.this,"增加成功",Toast.LENGTH_LONG).show();
							else
								Toast.makeText(AddSafeActivity.this,"修改成功",Toast.LENGTH_LONG).show();
							finish();
						}
						break;
					case 2:
						{
							count_timeout=0;
							// getList asks for fresh tables and shows the wait dialog; its
							// completion comes back as GETLIST_SUCCESS and is handled as case 3.
							getList();
							InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
							im.hideSoftInputFromWindow(AddSafeActivity.this.getCurrentFocus().getWindowToken(), 0); //强制隐藏键盘
						}
						break;
					case 3:
						{
							if(mdialog!=null)
							{
								if(mdialog.isShowing())
								{
									mdialog.dismiss();
								}
							}
							myapp.isConnectTimeOut=false;
							Toast.makeText(AddSafeActivity.this, "数据更新完毕，请重新添加", Toast.LENGTH_LONG).show();
							// After a refresh the operation is not retried; the user is sent to
							// SafeConfigActivity to start again.
							Intent intent=new Intent(AddSafeActivity.this,SafeConfigActivity.class);
							startActivity(intent);
							finish();
						}
						break;
						case 5:
					{	
						count_timeout=0;
						InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(AddSafeActivity.this.getCurrentFocus().getWindowToken(), 0); //强制隐藏键盘
						DataSPUtil util=new DataSPUtil(AddSafeActivity.this);	
						// Removal is by object; in edit mode safeitem is the list entry itself, so
						// that entry is dropped.
						myapp.arroi.remove(safeitem);						
						util.setarronekeysafefronsp(myapp.arroi);											
						myapp.tv4=myapp.tv4+1;
						myapp.setTableVersion(myapp.tv1, myapp.tv2, myapp.tv3, myapp.tv4, myapp.tv5);
						Toast.makeText(AddSafeActivity.this,"删除成功",Toast.LENGTH_LONG).show();
						finish();
					}
					break;

					default:
						break;
					}
		 		  };
		  };	
	}
	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	protected void onDestroy() {
		// Pairs with registerReceiver in onCreate().
		unregisterReceiver(myreciever);
		if(mdialog!=null)
		{
			if(mdialog.isShowing())
			{
				mdialog.dismiss();
			}
		}
		super.onDestroy();
	}
	public void closeme(View v)
	{
		finish();
	}
	public void deleteevent(View v)
	{
		// A 17-byte frame: seven header bytes, 0xb4, the five table versions, 0x08, the item id
		// and two zero bytes; each version and the id keep only their low 8 bits after the cast.
		byte[] msg=null;
		if(!myapp.isLong_range_control)
		{
			msg=new byte[]{(byte) 0xaa,0x55,0x00,0x00,0x00,0x00,0x0a,
					(byte) 0xb4,(byte)myapp.tv1,(byte)myapp.tv2,
					(byte)myapp.tv3,(byte)myapp.tv4,(byte)myapp.tv5,0x08,(byte) safeitem.getId(),0x00,0x00};
		}
		else
		{
			// In long-range mode the same frame is passed through getSendMSG_forserver and its
			// result is what gets sent.
			msg = myapp.getSendMSG_forserver(new byte[]{(byte) 0xaa,0x55,0x00,0x00,0x00,0x00,0x0a,
					(byte) 0xb4,(byte)myapp.tv1,(byte)myapp.tv2,
					(byte)myapp.tv3,(byte)myapp.tv4,(byte)myapp.tv5,0x08,(byte) safeitem.getId(),0x00,0x00});
		}
		// msg_case is set before the send; the dialog's timeout listener resets it to -1.
		myapp.msg_case=myapp.MSG_DELETE_EVENT;
		showdialog(10*1000, "删除布防","数据发送中请稍后......",handler);
		myapp.sendSocket(msg);
	}
	public void addevent(View v) throws UnsupportedEncodingException
	{
		String name=et_name.getText().toString().trim();
		// length() counts UTF-16 code units, so at most 5 units encode to at most 10 UTF-16BE
		// bytes and fit name_bytes; a 3-unit name gives 6 bytes followed by 4 zero bytes.
		if(name.length()<=5)
		{
			byte[] getbytes=name.getBytes("UTF-16BE");
			byte[] name_bytes={0,0,0,0,0,0,0,0,0,0};
			for(int i=0;i<getbytes.length;i++)
			{
				name_bytes[i]=getbytes[i];
			}
			byte[] valuepair=getvaluepair();
			// Null means more than 32 items were ticked; getvaluepair has already shown a toast
			// and nothing is sent.
			if(valuepair!=null)
			{
				byte[] msg;
				if(!myapp.isLong_range_control)
				{
					// Layout: seven header bytes, 0xb3, 0x08, tv4, item id, 10 name bytes and 64
					// pair bytes, 85 bytes in all; only tv4 of the versions is included here.
					msg=new byte[]{(byte) 0xaa,0x55,0x01,0x01,0x01,0x01,0x4E,
							(byte) 0xb3,0x08,(byte)myapp.tv4,(byte) safeitem.getId(),
							name_bytes[0],name_bytes[1],name_bytes[2],name_bytes[3],name_bytes[4],
							name_bytes[5],name_bytes[6],name_bytes[7],name_bytes[8],name_bytes[9],
							
							valuepair[0],valuepair[1],valuepair[2],valuepair[3],valuepair[4],
							valuepair[5],valuepair[6],valuepair[7],valuepair[8],valuepair[9],
							
							valuepair[10],valuepair[11],valuepair[12],valuepair[13],valuepair[14],
							valuepair[15],valuepair[16],valuepair[17],valuepair[18],valuepair[19],
							
							valuepair[20],valuepair[21],valuepair[22],valuepair[23],valuepair[24],
							valuepair[25],valuepair[26],valuepair[27],valuepair[28],valuepair[29],
							
							valuepair[30],valuepair[31],valuepair[32],valuepair[33],valuepair[34],
							valuepair[35],valuepair[36],valuepair[37],valuepair[38],valuepair[39],
							
							valuepair[40],valuepair[41],valuepair[42],valuepair[43],valuepair[44],
							valuepair[45],valuepair[46],valuepair[47],valuepair[48],valuepair[49],
							
							valuepair[50],valuepair[51],valuepair[52],valuepair[53],valuepair[54],
							valuepair[55],valuepair[56],valuepair[57],valuepair[58],valuepair[59],
							
							valuepair[60],valuepair[61],valuepair[62],valuepair[63]};
				}
				else
				{
					msg = myapp.getSendMSG_forserver(new byte[]{(byte) 0xaa,0x55,0x01,0x01,0x01,0x01,0x4E,
							(byte) 0xb3,0x08,(byte)myapp.tv4,(byte) safeitem.getId(),
							name_bytes[0],name_bytes[1],name_bytes[2],name_bytes[3],name_bytes[4],
							name_bytes[5],name_bytes[6],name_bytes[7],name_bytes[8],name_bytes[9],
							
							valuepair[0],valuepair[1],valuepair[2],valuepair[3],valuepair[4],
							valuepair[5],valuepair[6],valuepair[7],valuepair[8],valuepair[9],
							
							valuepair[10],valuepair[11],valuepair[12],valuepair[13],valuepair[14],
							valuepair[15],valuepair[16],valuepair[17],valuepair[18],valuepair[19],
							
							valuepair[20],valuepair[21],valuepair[22],valuepair[23],valuepair[24],
							valuepair[25],valuepair[26],valuepair[27],valuepair[28],valuepair[29],
							
							valuepair[30],valuepair[31],valuepair[32],valuepair[33],valuepair[34],
							valuepair[35],valuepair[36],valuepair[37],valuepair[38],valuepair[39],
							
							valuepair[40],valuepair[41],valuepair[42],valuepair[43],valuepair[44],
							valuepair[45],valuepair[46],valuepair[47],valuepair[48],valuepair[49],
							
							valuepair[50],valuepair[51],valuepair[52],valuepair[53],valuepair[54],
							valuepair[55],valuepair[56],valuepair[57],valuepair[58],valuepair[59],
							
							valuepair[60],valuepair[61],valuepair[62],valuepair[63]});
				}			
				Log.i("msg", CommonUtil.bytesToHexString(msg));
				// The pair table is kept as hex until handler case 1 copies it into the item's
				// data.
				safeitem.setCache_data(CommonUtil.bytesToHexString(valuepair));
				myapp.msg_case=myapp.MSG_ADD_EVENT;
				String message;
				if(ifadd==true)
					message = "增加布防";
				else
					message = "修改布防";
				showdialog(10*1000, message,"数据发送中请稍后......",handler);
				myapp.sendSocket(msg);
			}
		}
		else
		{
			Toast.makeText(this,"名字长度不能超过5个字",Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * Packs ticked items into 32 two-byte slots, the id then 0x01 if check2 is set or 0x00 if not,
	 * leaving unused slots 0xff; ticking item 3 with check2 and item 7 without gives 03 01 07 00
	 * ff ff and so on.
	 */
	private byte[] getvaluepair() {
		byte[] valupair = {(byte) 0xff,(byte) 0xff,(byte) 0xff,(byte) 0xff,(byte) 0xff,(byte) 0xff,(byte) 0xff,(byte) 0xff,(byte) 0xff,(byte) 0xff,
				(byte) 0xff,(byte) 0xff,(byte) 0xff,(byte) 0xff,(byte) 0xff,(byte) 0xff,(byte) 0xff,(byte) 0xff,(byte) 0xff,(byte) 0xff,
				(byte) 0xff,(byte) 0xff,(byte) 0xff,(byte) 0xff,(byte) 0xff,(byte) 0xff,(byte) 0xff,(byte) 0xff,(byte) 0xff,(byte) 0xff,
				(byte) 0xff,(byte) 0xff,(byte) 0xff,(byte) 0xff,(byte) 0xff,(byte) 0xff,(byte) 0xff,(byte) 0xff,(byte) 0xff,(byte) 0xff,
				(byte) 0xff,(byte) 0xff,(byte) 0xff,(byte) 0xff,(byte) 0xff,(byte) 0xff,(byte) 0xff,(byte) 0xff,(byte) 0xff,(byte) 0xff,
				(byte) 0xff,(byte) 0xff,(byte) 0xff,(byte) 0xff,(byte) 0xff,(byte) 0xff,(byte) 0xff,(byte) 0xff,(byte) 0xff,(byte) 0xff,
				(byte) 0xff,(byte) 0xff,(byte) 0xff,(byte) 0xff};
		ArrayList<EventMap> maps=new ArrayList<EventMap>();
		
		for(int i=0;i<myapp.arrse.size();i++)
		{
			if(myapp.arrse.get(i).isCache_check1()==true)
			{
				SecurityItem item=myapp.arrse.get(i);
				EventMap em=new EventMap();
				if((item.isCache_check2()==true))
				{
					em.setKey(item.getId());
					em.setValue("01");
					maps.add(em);
				}
				else
				{
					em.setKey(item.getId());
					em.setValue("00");
					maps.add(em);
				}
			}
		}
		// Each item takes two bytes, so 32 items fill all 64 slots.
		if(maps.size()>32)
		{
			Toast.makeText(AddSafeActivity.this, "最多只能设置32个设备请重新设置", Toast.LENGTH_LONG).show();
			valupair=null;
			return valupair;
		}
		else
		{
			for(int j=0;j<maps.size();j++)
			{
				EventMap map=maps.get(j);
				// Ids are cut to their low 8 bits here.
				valupair[j*2]=(byte) map.getKey();
				// The two-character value is parsed as hex, so "01" gives 1 and "00" gives 0.
				valupair[j*2+1]=(byte) Integer.parseInt(map.getValue(), 16);
			}
			return valupair;
		}
	}
	@Override
	protected void onResume() {	
		// Runs each time the screen comes back to the front, so ticks not yet saved to the item
		// are replaced by what its data map holds.
		HashMap<Integer,String> datamap=safeitem.getdatamap();
		Log.i("map", datamap.toString());
		// Every item starts unticked with check2 set; only ids found in the map are ticked below.
		for (int i1 = 0; i1 <myapp.arrse.size(); i1++) {
			myapp.arrse.get(i1).setCache_check1(false);
			myapp.arrse.get(i1).setCache_check2(true);
		}
		Iterator<Map.Entry<Integer, String>> iter = datamap.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<Integer, String> entry =  iter.next();
			int key =  entry.getKey();
			String value =  entry.getValue();
			findsecuritybyid(key,value);
			Log.i("map", "key="+key+",value="+value);
		}
		// One adapter over the shared arrse list is created once and rebound on later resumes, so
		// it shows the flags just rebuilt.
		if(adapter!=null)
		{
			lv_event.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
		else
		{
			adapter=new AddSafeAdapter(AddSafeActivity.this, myapp.arrse);
			lv_event.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
		super.onResume();
	}
	/**
	 * Every arrse entry with a matching id is marked; ids not present in arrse change nothing.
	 */
	private void findsecuritybyid(int key,String value) {
		for(int i=0;i<myapp.arrse.size();i++)
		{
			if(myapp.arrse.get(i).getId()==key)
			{
				setcheckbyvalue(myapp.arrse.get(i),value);
			}
		}
	}
	private void setcheckbyvalue(
			SecurityItem item,String value) {
		// Any value other than "01" ticks the item with check2 cleared.
		if(value.equals("01"))
		{
			item.setCache_check1(true);
			item.setCache_check2(true);
		}
		else
		{
			item.setCache_check1(true);
			item.setCache_check2(false);
		}
	}
	private void getList()
	{
		myapp.getList(true);
		showdialog(10*1000, "数据有更新","更新数据中",handler);
	}
	/**
	 * The first call creates the dialog; later calls dismiss it if it is showing and replace its
	 * timeout and listener. On timeout the listener shows a toast, resets msg_case to -1, and
	 * posts message 4 to callback only when count_timeout is above 3.
	 */
	private void showdialog(int timeout, String title,String msg, final Handler callback) {
		if(mdialog==null)
		{
			mdialog=MyProgressDialog.createProgressDialog(AddSafeActivity.this, timeout, new MyProgressDialog.OnTimeOutListener() {
				
				@Override
				public void onTimeOut(ProgressDialog dialog) {
					Toast.makeText(AddSafeActivity.this, "操作超时", Toast.LENGTH_SHORT).show();
					myapp.msg_case=-1;	
					if(count_timeout>3)
					{
						callback.sendEmptyMessage(4);
					}
				}
			});
		}
		else
		{
			if(mdialog.isShowing())
				mdialog.dismiss();
			mdialog.setTimeOut(timeout, new MyProgressDialog.OnTimeOutListener() {
				
				@Override
				public void onTimeOut(ProgressDialog dialog) {
					Toast.makeText(AddSafeActivity.this, "操作超时", Toast.LENGTH_SHORT).show();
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
		// The back key can cancel the dialog, but a touch outside cannot.
		mdialog.setCancelable(true);
		mdialog.setCanceledOnTouchOutside(false);
		mdialog.show();
	}
	/**
	 * Turns the two registered broadcast actions into handler messages so that the work runs in
	 * the handler, not in onReceive.
	 */
	class myReciever extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent) {
			
			String action = intent.getAction();
			if (action.equals("ixvemex.activity.AddEventActivity_Broadcast"))
			{
				// Only the results "成功", "刷表" and "删除成功" are acted on; a null or other value is
				// ignored.
				String result=intent.getStringExtra("增加事件");
				if(result!=null&&result.equals("成功"))
				{
					Message msg = handler.obtainMessage();
					msg.what = 1;
					msg.sendToTarget(); 	
				}
				else if(result!=null&&result.equals("刷表"))
				{
					Message msg = handler.obtainMessage();
					msg.what = 2;
					msg.sendToTarget(); 	
				}
				else if(result!=null&&result.equals("删除成功"))
				{
					Message msg = handler.obtainMessage();
					msg.what = 5;
					msg.sendToTarget(); 
				}
			}

			else if(action.equals("ixvemex.Myapplication.GETLIST_SUCCESS"))
			{
				Message msg = handler.obtainMessage();
				msg.what = 3;
				msg.sendToTarget(); 
			}
			
		}
		
	}
}
