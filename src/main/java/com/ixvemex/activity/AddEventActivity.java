/*
 * Lets the user create or edit a lighting event, packs the chosen lamp and scene states into a
 * byte frame, sends it over myapp's socket, and commits the change locally only after a confirming
 * broadcast arrives. The button handlers addevent and deleteevent build frames and show a timed
 * progress dialog. myReciever turns result broadcasts into handler messages, and the handler
 * updates myapp.arrei, saves it with DataSPUtil, bumps myapp.tv4 and finishes. onResume writes the
 * event's key/value map into lamp cache flags and footer checkboxes, and getvaluepair reads them
 * back, so both must agree on the value codes for each type.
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
import android.view.LayoutInflater;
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
import com.ixvemex.adapter.AddeventAdapter;
import com.ixvemex.model.EventItem;
import com.ixvemex.model.EventMap;
import com.ixvemex.model.LampItem;
import com.ixvemex.util.CommonUtil;
import com.ixvemex.util.DataSPUtil;
import com.ixvemex.util.MyProgressDialog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 此activity 用来增加或修改事件，并把事件中各个灯路的状态发送出去
 */
public class AddEventActivity extends BaseActivity
{
	private MyApplication myapp;
	private EditText et_name;
	private ListView lv_event;
	private CheckBox cb_1;
	private CheckBox cb_2;
	private CheckBox cb_3;
	private CheckBox cb_4;
	private CheckBox cb_5;
	private CheckBox cb_6;
	private AddeventAdapter adapter;
	private View footer;
	/**
	 * True when creating a new event, false when editing the entry at eventposition in
	 * myapp.arrei; it picks the title, the delete button's visibility and the commit path in
	 * handler case 1.
	 */
	private boolean ifadd;
	private myReciever myreciever;
	private EventItem eventitem;
	/**
	 * Index into myapp.arrei of the event being edited; only read when ifadd is false.
	 */
	private int eventposition;
	private TextView tv_addoredit;
	private Button deleteevent;
	/**
	 * Reset to 0 on every handled result; the dialog timeout compares it against 3 before sending
	 * message 4.
	 */
	private int count_timeout;
	private Handler handler;
	/**
	 * One dialog is created lazily by showdialog and then reused for every send; onDestroy and
	 * handler case 3 dismiss it.
	 */
	MyProgressDialog mdialog;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_event);
		myapp = (MyApplication) getApplicationContext();
		// Cleared here and set back to true at the end of onResume.
		myapp.isSendmsg = false;
		et_name = (EditText) findViewById(R.id.et_eventname);
		lv_event = (ListView) findViewById(R.id.lv_event);
		tv_addoredit = (TextView) findViewById(R.id.tv_addoredit);
		deleteevent = (Button) findViewById(R.id.deleteevent);
		myreciever = new myReciever();
		IntentFilter filter = new IntentFilter();
		filter.addAction("ixvemex.activity.AddEventActivity_Broadcast");
		filter.addAction("ixvemex.Myapplication.GETLIST_SUCCESS");
		// Both actions go to myReciever, which forwards them to the handler created below, so the
		// handler must exist before any broadcast arrives.
		registerLocalReceiver(myreciever, filter);
		footer = LayoutInflater.from(this).inflate(R.layout.footer_for_addevent,
				null);
		cb_1 = (CheckBox) footer.findViewById(R.id.cb_1);
		cb_2 = (CheckBox) footer.findViewById(R.id.cb_2);
		cb_3 = (CheckBox) footer.findViewById(R.id.cb_3);
		cb_4 = (CheckBox) footer.findViewById(R.id.cb_4);
		cb_5 = (CheckBox) footer.findViewById(R.id.cb_5);
		cb_6 = (CheckBox) footer.findViewById(R.id.cb_6);
		// The six scene checkboxes sit in the list footer, so they scroll with the lamp rows and
		// are read directly by getvaluepair.
		lv_event.addFooterView(footer);

		// Defaults to add mode when the caller passes no "ifadd" extra.
		ifadd = getIntent().getBooleanExtra("ifadd", true);
		if (ifadd)
		{
			eventitem = new EventItem(this);
			// A new event starts from this fixed data string, and setdatamap builds the key/value
			// map from it, so onResume has a map to apply even before anything is saved.
			eventitem
					.setData("ffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffff");
			eventitem.setdatamap(eventitem.getData());
			// The default name appends the id the new EventItem received from its constructor.
			eventitem.setName("事件" + eventitem.getId());
			et_name.setText(eventitem.getName());
			tv_addoredit.setText("增加事件");
			deleteevent.setVisibility(View.GONE);
		}
		else
		{
			eventposition = getIntent().getIntExtra("position", 0);
			// Holds a reference to the list's own object, so setName in handler case 1 changes the
			// stored event directly.
			eventitem = myapp.arrei.get(eventposition);
			et_name.setText(eventitem.getName());
			tv_addoredit.setText("修改事件");
			deleteevent.setVisibility(View.VISIBLE);
		}
		// Runs on the main thread and is the only place where arrei, the saved copy and the table
		// version change; the what codes come from myReciever (1, 2, 3, 5).
		handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
				// Add or edit confirmed: copy the cache data that addevent saved before sending
				// into the real data and map, then save it.
				case 1:
					count_timeout = 0;
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(), 0);
					DataSPUtil util = new DataSPUtil(AddEventActivity.this);
					// The counter is raised before setTableVersion, so the new value is what gets
					// stored with tv1..tv5.
					myapp.tv4 = myapp.tv4 + 1;
					eventitem.setName(et_name.getText().toString().trim());
					if (ifadd)
					{
						// New events are appended only now, after confirmation, so a failed or
						// timed-out send leaves arrei unchanged.
						eventitem.setData(eventitem.getCache_data());
						eventitem.setdatamap(eventitem.getData());
						myapp.arrei.add(eventitem);
					}
					else
					{
						// In edit mode the entry is looked up again by position and updated in
						// place.
						myapp.arrei.get(eventposition).setData(
								eventitem.getCache_data());
						myapp.arrei.get(eventposition).setdatamap(
								myapp.arrei.get(eventposition).getData());
					}
					// Writes the whole event list back to storage after each add, edit or delete.
					util.setarreventfronsp(myapp.arrei);
					myapp.setTableVersion(myapp.tv1, myapp.tv2, myapp.tv3,
							myapp.tv4, myapp.tv5);
					if (ifadd) Toast.makeText(AddEventActivity.this, "增加成功", Toast.LENGTH_LONG).show();
					else Toast.makeText(AddEventActivity.this, "修改成功", Toast.LENGTH_LONG).show();
					finish();
					break;

				// 数据有更新，需要重新获取列表
				case 2:
					// Remote data changed: hide the keyboard and reload the list; case 3 follows
					// once the reload broadcast arrives.
					count_timeout = 0;
					getList();
					InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
					break;
					
					// 列表更新完毕
				case 3:
					// Reload finished; the user is sent back to EventConfigActivity to start again
					// on fresh data, and this screen closes.
					if (mdialog != null && mdialog.isShowing()) mdialog.dismiss();
					myapp.isConnectTimeOut = false;
					Toast.makeText(AddEventActivity.this, "数据更新完毕，请重新添加", Toast.LENGTH_LONG).show();
					Intent intent = new Intent(AddEventActivity.this, EventConfigActivity.class);
					startActivity(intent);
					finish();
					break;
				// Delete confirmed: removes the event object itself from arrei, saves the list and
				// bumps tv4, the same way as case 1.
				case 5:
					count_timeout = 0;
					InputMethodManager immm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					immm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(), 0);
					DataSPUtil utill = new DataSPUtil(AddEventActivity.this);
					
					myapp.arrei.remove(eventitem);
					utill.setarreventfronsp(myapp.arrei);
					myapp.tv4 = myapp.tv4 + 1;
					myapp.setTableVersion(myapp.tv1, myapp.tv2, myapp.tv3,
							myapp.tv4, myapp.tv5);
					Toast.makeText(AddEventActivity.this, "删除成功", Toast.LENGTH_LONG).show();
					finish();
					
					
					break;
				}
			}

		};
		
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onDestroy()
	{
		// Unregisters the receiver and closes any open dialog so neither outlives the activity.
		unregisterReceiver(myreciever);
		if (mdialog != null && mdialog.isShowing()) mdialog.dismiss();
		super.onDestroy();
	}

	// 接收事件操作结果和列表更新的广播
	class myReciever extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// The first action carries its result under the extra key "增加事件" for add, edit,
			// refresh and delete alike; a null or unknown result is ignored.
			String action = intent.getAction();
			if (action.equals("ixvemex.activity.AddEventActivity_Broadcast"))
			{
				String result = intent.getStringExtra("增加事件");
				if (result != null && result.equals("成功"))
				{
					// 这里是增加或修改成功
					Message msg = handler.obtainMessage();
					msg.what = 1;
					msg.sendToTarget();
				}
				else if (result != null && result.equals("刷表"))
				{
					// 这里是需要刷新列表
					Message msg = handler.obtainMessage();
					msg.what = 2;
					msg.sendToTarget();
				}
				else if (result != null && result.equals("删除成功"))
				{
					// 这里是删除成功
					Message msg = handler.obtainMessage();
					msg.what = 5;
					msg.sendToTarget();
				}
			}
			else if (action.equals("ixvemex.Myapplication.GETLIST_SUCCESS"))
			{
				// The list-reload action carries no extra and always maps to message 3.
				Message msg = handler.obtainMessage();
				msg.what = 3;
				msg.sendToTarget();
			}

		}
	}

	public void closeme(View v)
	{
		finish();
	}

	/**
	 * 点击删除此事件
	 * @param v
	 */
	public void deleteevent(View v)
	{
		byte[] msg;
		// Refuses to delete while any entry in myapp.arrse references this event's id, naming the
		// first such device in the toast.
		for(int i=0; i<myapp.arrse.size(); i++)
		{
			if(myapp.arrse.get(i).getEvent_num()==eventitem.getId())
			{
				Toast.makeText(this, myapp.arrse.get(i).getDevice_name()+"设置了此事件无法删除", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		// Builds a 17-byte frame: two fixed lead bytes, a fixed pair at 6 and 7, table versions
		// tv1..tv5 at 8–12 (each cast to one byte), a fixed 0x07 at 13 and the event id at 14;
		// bytes 2–5, 15 and 16 stay zero.
		if(!myapp.isLong_range_control)
		{
			msg=new byte[17];
			msg[0]=(byte)0xaa;
			msg[1]=(byte)0x55;
			msg[6]=(byte)0x0a;
			msg[7]=(byte)0xb4;
			msg[8]=(byte)myapp.tv1;
			msg[9]=(byte)myapp.tv2;
			msg[10]=(byte)myapp.tv3;
			msg[11]=(byte)myapp.tv4;
			msg[12]=(byte)myapp.tv5;
			msg[13]=(byte)0x07;
			msg[14]=(byte) eventitem.getId();
		}
		else
		{
			// Same 17 bytes, but in long-range mode the frame is passed to
			// myapp.getSendMSG_forserver and its result is what gets sent.
			byte[] bs=new byte[17];
			bs[0]=(byte)0xaa;
			bs[1]=(byte)0x55;
			bs[6]=(byte)0x0a;
			bs[7]=(byte)0xb4;
			bs[8]=(byte)myapp.tv1;
			bs[9]=(byte)myapp.tv2;
			bs[10]=(byte)myapp.tv3;
			bs[11]=(byte)myapp.tv4;
			bs[12]=(byte)myapp.tv5;
			bs[13]=(byte)0x07;
			bs[14]=(byte) eventitem.getId();
			msg=myapp.getSendMSG_forserver(bs);
			
		}
		// Marks the pending operation before sending; a dialog timeout resets it to -1.
		myapp.msg_case=myapp.MSG_DELETE_EVENT;
		// The handler is passed so a timeout can signal it; the dialog is closed by finish() on
		// success.
		showdialog(10 * 1000, "删除事件", "数据发送中请稍后......", handler);
		myapp.sendSocket(msg);
	}
	/**
	 * 点击增加这个事件
	 * 
	 * @param v
	 * @throws UnsupportedEncodingException
	 */
	public void addevent(View v) throws UnsupportedEncodingException
	{
		String name = et_name.getText().toString().trim();
		// Limits the name to 5 chars so its UTF-16BE form fits the 10-byte slot; for example "客厅"
		// gives 4 bytes and the last 6 stay zero.
		if (name.length() <= 5)
		{
			byte[] getbytes = name.getBytes("UTF-16BE");
			byte[] name_bytes = new byte[10];
			for (int i = 0; i < getbytes.length; i++)
			{
				name_bytes[i] = getbytes[i];
			}
			// Null means more than 32 pairs were chosen; a toast was already shown and nothing is
			// sent.
			byte[] valuepairs = getvaluepair();
			if (valuepairs != null)
			{
				byte[] msg;
				// Frame layout: 9 fixed header bytes, tv4 at 9, event id at 10, name at 11–20 and
				// 64 value-pair bytes at 21–84, for 85 bytes in total.
				if(!myapp.isLong_range_control)
				msg = new byte[]
				{
				(byte) 0xaa, (byte) 0x55, 0x01, 0x01, 0x01, 0x01, 0x4e, (byte) 0xb3, 0x07,
					(byte) myapp.tv4, (byte) eventitem.getId(),
					name_bytes[0], name_bytes[1], name_bytes[2], name_bytes[3], name_bytes[4],
					name_bytes[5], name_bytes[6], name_bytes[7], name_bytes[8], name_bytes[9],

							valuepairs[0], valuepairs[1], valuepairs[2],
							valuepairs[3], valuepairs[4], valuepairs[5],
							valuepairs[6], valuepairs[7], valuepairs[8],
							valuepairs[9], valuepairs[10], valuepairs[11],
							valuepairs[12], valuepairs[13], valuepairs[14],
							valuepairs[15], valuepairs[16], valuepairs[17],
							valuepairs[18], valuepairs[19], valuepairs[20],
							valuepairs[21], valuepairs[22], valuepairs[23],
							valuepairs[24], valuepairs[25], valuepairs[26],
							valuepairs[27], valuepairs[28], valuepairs[29],
							valuepairs[30], valuepairs[31], valuepairs[32],
							valuepairs[33], valuepairs[34], valuepairs[35],
							valuepairs[36], valuepairs[37], valuepairs[38],
							valuepairs[39], valuepairs[40], valuepairs[41],
							valuepairs[42], valuepairs[43], valuepairs[44],
							valuepairs[45], valuepairs[46], valuepairs[47],
							valuepairs[48], valuepairs[49], valuepairs[50],
							valuepairs[51], valuepairs[52], valuepairs[53],
							valuepairs[54], valuepairs[55], valuepairs[56],
							valuepairs[57], valuepairs[58], valuepairs[59],
							valuepairs[60], valuepairs[61], valuepairs[62],
							valuepairs[63], };
				else
				{
					// Long-range mode wraps the same 85 bytes with myapp.getSendMSG_forserver.
					msg=myapp.getSendMSG_forserver(
							new byte[]
							{
									(byte) 0xaa, (byte) 0x55, 0x01, 0x01, 0x01, 0x01, 0x4e, (byte) 0xb3, 0x07,
									(byte) myapp.tv4, (byte) eventitem.getId(),
									name_bytes[0], name_bytes[1], name_bytes[2], name_bytes[3], name_bytes[4],
									name_bytes[5], name_bytes[6], name_bytes[7], name_bytes[8], name_bytes[9],

											valuepairs[0], valuepairs[1], valuepairs[2],
											valuepairs[3], valuepairs[4], valuepairs[5],
											valuepairs[6], valuepairs[7], valuepairs[8],
											valuepairs[9], valuepairs[10], valuepairs[11],
											valuepairs[12], valuepairs[13], valuepairs[14],
											valuepairs[15], valuepairs[16], valuepairs[17],
											valuepairs[18], valuepairs[19], valuepairs[20],
											valuepairs[21], valuepairs[22], valuepairs[23],
											valuepairs[24], valuepairs[25], valuepairs[26],
											valuepairs[27], valuepairs[28], valuepairs[29],
											valuepairs[30], valuepairs[31], valuepairs[32],
											valuepairs[33], valuepairs[34], valuepairs[35],
											valuepairs[36], valuepairs[37], valuepairs[38],
											valuepairs[39], valuepairs[40], valuepairs[41],
											valuepairs[42], valuepairs[43], valuepairs[44],
											valuepairs[45], valuepairs[46], valuepairs[47],
											valuepairs[48], valuepairs[49], valuepairs[50],
											valuepairs[51], valuepairs[52], valuepairs[53],
											valuepairs[54], valuepairs[55], valuepairs[56],
											valuepairs[57], valuepairs[58], valuepairs[59],
											valuepairs[60], valuepairs[61], valuepairs[62],
											valuepairs[63], 
							}
							);
				}
				Log.i("msg", CommonUtil.bytesToHexString(msg));
				// Stores the pending pairs as hex on the event before sending; handler case 1
				// copies them into the real data once the add or edit is confirmed.
				eventitem.setCache_data(CommonUtil
						.bytesToHexString(valuepairs));
				myapp.msg_case = myapp.MSG_ADD_EVENT;
				String title="修改事件";
				if(ifadd) title="增加事件";
				// The title follows add or edit mode; the 10-second timeout applies to both.
				showdialog(10 * 1000, title, "数据发送中请稍后......", handler);
				myapp.sendSocket(msg);
			}
		}
		else
		{
			Toast.makeText(this, "名字长度不能超过5个字", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Returns 64 bytes holding up to 32 (id, value) pairs in selection order; unused slots stay -1
	 * (0xff). Returns null if more than 32 pairs are chosen.
	 */
	private byte[] getvaluepair()
	{
		// 默认不参与
		byte valupair[] =
		{ -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
		  -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
		  -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
		  -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
		  -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
		  -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
		  -1, -1, -1, -1 };
		// Lamps are taken in arrli order, followed by the scene checkboxes, which sets each pair's
		// position in the frame.
		ArrayList<EventMap> maps = new ArrayList<EventMap>();
		for (int i = 0; i < myapp.arrli.size(); i++)
		{
			// Types 3, 5 and 8 never join an event; other lamps join only if cache_check1 is set,
			// and cache_check2 picks the value.
			if (myapp.arrli.get(i).getType() != 3
					&& myapp.arrli.get(i).getType() != 5
					&& myapp.arrli.get(i).getType() != 8
					&& myapp.arrli.get(i).isCache_check1())
			{
				LampItem lampItem = myapp.arrli.get(i);
				EventMap em = new EventMap();
				switch (myapp.arrli.get(i).getType())
				{
				// Types 11 and 12 share one code pair, as do 6 and 7; setcheckbyvalue must decode
				// the same codes.
				case 11:
					if (lampItem.isCache_check2())
					{
						em.setKey(lampItem.getId());
						em.setValue("0d");
						maps.add(em);
					}
					else
					{
						em.setKey(lampItem.getId());
						em.setValue("0c");
						maps.add(em);
					}
					break;

				case 12:
					if (lampItem.isCache_check2())
					{
						em.setKey(lampItem.getId());
						em.setValue("0d");
						maps.add(em);
					}
					else
					{
						em.setKey(lampItem.getId());
						em.setValue("0c");
						maps.add(em);
					}
					break;

				// Type 1 uses 0x96 when cache_check2 is set, else 0x0a.
				case 1:
					if (lampItem.isCache_check2())
					{
						em.setKey(lampItem.getId());
						em.setValue("96");
						maps.add(em);
					}
					else
					{
						em.setKey(lampItem.getId());
						em.setValue("0a");
						maps.add(em);
					}
					break;
				case 6:
					if (lampItem.isCache_check2())
					{
						em.setKey(lampItem.getId());
						em.setValue("0f");
						maps.add(em);
					}
					else
					{
						em.setKey(lampItem.getId());
						em.setValue("0e");
						maps.add(em);
					}
					break;

				case 7:
					if (lampItem.isCache_check2())
					{
						em.setKey(lampItem.getId());
						em.setValue("0f");
						maps.add(em);
					}
					else
					{
						em.setKey(lampItem.getId());
						em.setValue("0e");
						maps.add(em);
					}
					break;
				// Type 4 uses 0x29 when cache_check2 is set, else 0x0a, like type 1.
				case 4:
					if (lampItem.isCache_check2())
					{
						em.setKey(lampItem.getId());
						em.setValue("29");
						maps.add(em);
					}
					else
					{
						em.setKey(lampItem.getId());
						em.setValue("0a");
						maps.add(em);
					}
					break;

				// Any other type uses 0x0b or 0x0a, matching the default branch of
				// setcheckbyvalue.
				default:
					if (lampItem.isCache_check2())
					{
						em.setKey(lampItem.getId());
						em.setValue("0b");
						maps.add(em);
					}
					else
					{
						em.setKey(lampItem.getId());
						em.setValue("0a");
						maps.add(em);
					}
					break;
				}
			}
		}
		// Scene boxes use the fixed keys 241–246, always with value 0x0b; onResume maps these same
		// keys back to the boxes.
		if (cb_1.isChecked())
		{
			EventMap em = new EventMap();
			em.setKey(241);
			em.setValue("0b");
			maps.add(em);
		}
		if (cb_2.isChecked())
		{
			EventMap em = new EventMap();
			em.setKey(242);
			em.setValue("0b");
			maps.add(em);
		}
		if (cb_3.isChecked())
		{
			EventMap em = new EventMap();
			em.setKey(243);
			em.setValue("0b");
			maps.add(em);
		}
		if (cb_4.isChecked())
		{
			EventMap em = new EventMap();
			em.setKey(244);
			em.setValue("0b");
			maps.add(em);
		}
		if (cb_5.isChecked())
		{
			EventMap em = new EventMap();
			em.setKey(245);
			em.setValue("0b");
			maps.add(em);
		}
		if (cb_6.isChecked())
		{
			EventMap em = new EventMap();
			em.setKey(246);
			em.setValue("0b");
			maps.add(em);
		}
		// Allows at most 32 pairs, since 32 pairs fill the 64 bytes.
		if (maps.size() > 32)
		{
			Toast.makeText(this, "最多只能设置32个事件请重新设置", Toast.LENGTH_LONG).show();
			return null;
		}
		for (int i = 0; i < maps.size(); i++)
		{
			EventMap map = maps.get(i);
			// The lamp id is cast to a byte, so only its low 8 bits are sent.
			valupair[i * 2] = (byte) map.getKey();
			// Parses the two-digit hex code into one byte; "96" becomes 150, stored as the signed
			// byte -106.
			valupair[i * 2 + 1] = (byte) Integer.parseInt(map.getValue(), 16);
		}
		return valupair;
	}

	@Override
	protected void onResume()
	{
		// Scene names are applied only when myapp.arrsi holds exactly six entries; otherwise the
		// boxes keep their layout text.
		if (myapp.arrsi != null && myapp.arrsi.size() == 6)
		{
			cb_1.setText(myapp.arrsi.get(0).getSname());
			cb_2.setText(myapp.arrsi.get(1).getSname());
			cb_3.setText(myapp.arrsi.get(2).getSname());
			cb_4.setText(myapp.arrsi.get(3).getSname());
			cb_5.setText(myapp.arrsi.get(4).getSname());
			cb_6.setText(myapp.arrsi.get(5).getSname());
		}
		HashMap<Integer, String> datamap = eventitem.getdatamap();
		Log.i("map", datamap.toString());
		// Every lamp's cache flags are cleared first, so only lamps listed in this event's map end
		// up selected.
		for (int i = 0; i < myapp.arrli.size(); i++)
		{
			myapp.arrli.get(i).setCache_check1(false);
			myapp.arrli.get(i).setCache_check2(false);
		}
		Iterator<Map.Entry<Integer, String>> iter = datamap.entrySet()
				.iterator();
		while (iter.hasNext())
		{
			Map.Entry<Integer, String> entry = iter.next();
			int key = entry.getKey();
			String value = entry.getValue();
			// Keys 241–246 tick the matching scene box; any other key is treated as a lamp id.
			if (key == 241)
			{
				cb_1.setChecked(true);
			}
			else if (key == 242)
			{
				cb_2.setChecked(true);
			}
			else if (key == 243)
			{
				cb_3.setChecked(true);
			}
			else if (key == 244)
			{
				cb_4.setChecked(true);
			}
			else if (key == 245)
			{
				cb_5.setChecked(true);
			}
			else if (key == 246)
			{
				cb_6.setChecked(true);
			}
			else
			{
				// Sets the cache flags of the lamp with this id from its hex value code.
				findlampbyid(key, value);
				Log.i("map", "key=" + key + ",value=" + value);
			}
		}
		// The adapter is created once over myapp.arrli and reattached on later resumes so the rows
		// show the flags just set.
		if (adapter != null)
		{
			lv_event.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
		else
		{
			adapter = new AddeventAdapter(this, myapp.arrli);
			lv_event.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
		super.onResume();
		// Set only after the map has been applied and the list attached.
		myapp.isSendmsg = true;
	}

	// 列表调用设置那几路灯显示
	private void findlampbyid(int key, String value)
	{
		// Scans every lamp, so duplicate ids in arrli would all get the same value.
		for (int i = 0; i < myapp.arrli.size(); i++)
		{
			if (myapp.arrli.get(i).getId() == key)
			{
				setcheckbyvalue(myapp.arrli.get(i), value);
			}
		}
	}

	/**
	 * Reverses the encoding in getvaluepair: the type picks which codes mean selected with
	 * cache_check2 off or on; an unknown code leaves the lamp as onResume cleared it.
	 */
	private void setcheckbyvalue(LampItem lampItem, String value)
	{
		switch (lampItem.getType())
		{
		case 11:
			if (value.equals("0c"))
			{
				lampItem.setCache_check1(true);
				lampItem.setCache_check2(false);
			}
			else if (value.equals("0d"))
			{
				lampItem.setCache_check1(true);
				lampItem.setCache_check2(true);
			}
			break;

		case 12:
			if (value.equals("0c"))
			{
				lampItem.setCache_check1(true);
				lampItem.setCache_check2(false);
			}
			else if (value.equals("0d"))
			{
				lampItem.setCache_check1(true);
				lampItem.setCache_check2(true);
			}
			break;
		// Types 1 and 4 treat any code other than 0a as set and keep the parsed number as the lamp
		// value; for example "96" stores 150.
		case 1:
			if (value.equals("0a"))
			{
				lampItem.setCache_check1(true);
				lampItem.setCache_check2(false);
			}
			else
			{
				lampItem.setCache_check1(true);
				lampItem.setCache_check2(true);
				lampItem.setValue(Integer.parseInt(value,16));
			}
			break;
		case 6:
			if (value.equals("0e"))
			{
				lampItem.setCache_check1(true);
				lampItem.setCache_check2(false);
			}
			else if (value.equals("0f"))
			{
				lampItem.setCache_check1(true);
				lampItem.setCache_check2(true);
			}
			break;

		case 7:
			if (value.equals("0e"))
			{
				lampItem.setCache_check1(true);
				lampItem.setCache_check2(false);
			}
			else if (value.equals("0f"))
			{
				lampItem.setCache_check1(true);
				lampItem.setCache_check2(true);
			}
			break;
		case 4:
			if (value.equals("0a"))
			{
				lampItem.setCache_check1(true);
				lampItem.setCache_check2(false);
			}
			else
			{
				lampItem.setCache_check1(true);
				lampItem.setCache_check2(true);
				lampItem.setValue(Integer.parseInt(value,16));
			}
			break;

		// In the default branch, only 0a and 0b are recognised.
		default:
			if (value.equals("0a"))
			{
				lampItem.setCache_check1(true);
				lampItem.setCache_check2(false);
			}
			else if (value.equals("0b"))
			{
				lampItem.setCache_check1(true);
				lampItem.setCache_check2(true);
			}
			break;

		}
	}

	private void getList()
	{
		// Asks myapp to fetch the list; the GETLIST_SUCCESS broadcast later leads to handler case
		// 3.
		myapp.getList(true);
		showdialog(10 * 1000, "数据有更新", "更新数据中", handler);
	}

	/**
	 * Shows the shared progress dialog with a new title, message and timeout, replacing the
	 * previous timeout listener each time.
	 */
	private void showdialog(int timeout, String title, String msg,
			Handler callback)
	{
		// On first use the dialog is built with its timeout listener; the listener shows a toast,
		// clears msg_case and signals the callback handler only when count_timeout is above 3.
		if (mdialog == null)
		{
			mdialog = MyProgressDialog.createProgressDialog(this, timeout,
					new MyProgressDialog.OnTimeOutListener()
					{
						@Override
						public void onTimeOut(ProgressDialog dialog)
						{
							Toast.makeText(AddEventActivity.this, "操作超时", Toast.LENGTH_SHORT)
									.show();
							myapp.msg_case = -1;
							if (count_timeout > 3) callback.sendEmptyMessage(4);
						}
					});
		}
		else
		{
			// A reused dialog is dismissed before its timeout is reset, then shown again below.
			if (mdialog.isShowing()) mdialog.dismiss();
			mdialog.setTimeOut(timeout, new MyProgressDialog.OnTimeOutListener()
			{
				@Override
				public void onTimeOut(ProgressDialog dialog)
				{
					Toast.makeText(AddEventActivity.this, "操作超时", Toast.LENGTH_SHORT).show();
					myapp.msg_case = -1;
					if (count_timeout > 3) callback.sendEmptyMessage(4);
				}
			});
		}
		mdialog.setTitle(title);
		mdialog.setMessage(msg);
		// Back can close the dialog, but touching outside it cannot.
		mdialog.setCancelable(true);
		mdialog.setCanceledOnTouchOutside(false);
		mdialog.show();
	}
}
