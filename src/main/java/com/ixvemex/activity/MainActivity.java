/*
 * Device-control main screen: it shows favourite, room, type-filtered and sensor device grids plus
 * room, scene and one-key arm/disarm lists, all taken from lists held in MyApplication, and turns
 * taps into byte frames or ModeSendTcp calls that myapp sends over its socket. When no connection
 * exists at creation, aotologin tries a remote login frame or a UDP broadcast search whose replies
 * the handler's case 6 parses before connectSocket opens the link, and the auto-login dialog's
 * timeout switches once to the other mode and then to the gateway list. Results come back as
 * broadcasts to myReciever, which closes the wait dialogs, bumps and saves table versions, and
 * redraws the lists through goresume. The dialog field is shared by every wait, and each wait
 * posts a delayed what=4 message that closes it only while myapp.isConnectTimeOut is still set.
 */
package com.ixvemex.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.ixvemex.MyApplication;
import com.ixvemex.R;
import com.ixvemex.adapter.LampItemAdapter;
import com.ixvemex.adapter.OnekeysafeAdapter;
import com.ixvemex.adapter.RoomItemAdapter;
import com.ixvemex.adapter.SceneItemAdapter;
import com.ixvemex.adapter.SecurityItemAdapter;
import com.ixvemex.model.AlarmLogItem;
import com.ixvemex.model.LampItem;
import com.ixvemex.model.OnekeysafeItem;
import com.ixvemex.util.CommonUtil;
import com.ixvemex.util.DatagramSocketThread;
import com.ixvemex.util.MD5Util;
import com.ixvemex.util.Message2byteUtil;
import com.ixvemex.util.ModeSendTcp;
import com.ixvemex.util.MyProgressDialog_foraotologin;
import com.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Executors;

/**
 * Display state lives in fields (listlamptype, roomnum, roomname, listType) while all device data
 * is read from MyApplication, so the adapters are rebound to myapp's lists in onResume, goresume
 * and the list-success broadcast.
 */
public class MainActivity extends BaseActivity {
	
	/**
	 * Built in leftMenu and toggled by showMenu, turnmenu and onCreate when not connected.
	 */
	public SlidingMenu lslidingMenu;
	//INNER VIEW
	ViewFlipper vf;
	/**
	 * gv_lamp shows myarrli through liadapter; gv_lamp2 shows security items and is made visible
	 * only in the sensor view (listlamptype 7).
	 */
	GridView gv_lamp,gv_lamp2;
	Button btn_addlike;
	ListView lv_room,lv_scene,lv_onekeysafe;
	//其他
	TextView tv_title;
	//INNER DATA
	MyApplication myapp;
	/**
	 * One list reused by every device view: goresume refills it through myapp's getters and then
	 * notifies liadapter, so the adapter instance never changes.
	 */
	ArrayList<LampItem> myarrli;
	LampItemAdapter liadapter;
	OnekeysafeAdapter ofadapter;
	RoomItemAdapter riadapter;
	SceneItemAdapter siadapter;
	SecurityItemAdapter seadapter;
	SharedPreferences sp;
	/**
	 * listType holds the id of the last view passed to turnmenu; listheight caches the height last
	 * given to lv_room so goresume resizes only when it changes.
	 */
	int listType,listheight;
	
	ModeSendTcp mst;
	/**
	 * Single progress dialog shared by data refresh, one-key actions and auto-connect list
	 * loading; each new wait overwrites the field, and onResume, onDestroy and the broadcast
	 * branches dismiss whichever is current.
	 */
	ProgressDialog dialog;
	/**
	 * Created lazily in AsyncTask_Thread.onPreExecute and reused by later searches; onDestroy
	 * stops it if it exists.
	 */
	DatagramSocketThread dst;
		//数据
		myReciever myreciever;
		/**
		 * what 1 re-reads the list, what 4 is the delayed timeout check, what 6 carries a received
		 * UDP string.
		 */
		Handler handler;
		ImageView login_type;
	//局域网搜索网关时广播的字符串
	private final String Connect_Msg = "Are You AirM2M IOT Smart Device?";
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_main);
		
		
	myreciever=new myReciever();
	IntentFilter filter=new IntentFilter();
	filter.addAction("ixvemex.activity.HandleDevice_Broadcast");
	filter.addAction("ixvemex.Myapplication.GETLIST_SUCCESS");
	filter.addAction("ixvemex.activity.Scene_Excute_Broadcast");
	filter.addAction("ixvemex.activity.Onekeysafe_Excute_Broadcast");
	filter.addAction("MaintActivity.connecttype");
	filter.addAction("JPUSHLOG");
	registerLocalReceiver(myreciever, filter);
	
	handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				//重新获取列表
				getList();
				// A refresh waits 5 seconds; if no GETLIST_SUCCESS clears isConnectTimeOut in that
				// time, case 4 closes the dialog.
				showdialog_fordata(handler,5000);
				break;
			case 4:
				// Posted by the delayed runnable of both showdialog methods; a request that was
				// answered has isConnectTimeOut false, so its dialog is left alone here.
				if(myapp.isConnectTimeOut){
				//超时之后仍没有应答
				if(dialog!=null&&dialog.isShowing()){
					dialog.dismiss();
				}
				}
				break;
			case 6:
				//解析设备应答，匹配本地网关后连接
				String str=String.valueOf(msg.obj);
				
				Log.i("收到消息", "消息="+str);
				// The list is cleared on every message, so the loop below only ever sees this
				// latest reply, and a string equal to the probe Connect_Msg itself is never
				// stored.
				if(arrstr!=null){
					arrstr.clear();
					if(!str.equals(Connect_Msg)){
						if(!arrstr.contains(str)){
							//保存智能应答的字符串内容
							arrstr.add(str);
						}
					}
				}
				// Only a reply whose id equals the local gateway id held in myapp leads to a
				// connection.
				String id=myapp.getlocalwgmsg();
				
				for(int i=0;i<arrstr.size();i++){
					// A reply needs at least three space-separated fields: the second is split on
					// dots and its second part is the gateway id, the third is the IP. For example
					// "A B.C D" gives found_id C and ip D.
					String[] fields=arrstr.get(i).split(" ");
					if(fields.length>=3){
						
						if(fields[1].split("\\.").length>=2)
					{
					String found_id=fields[1].split("\\.")[1];
					if(found_id.equals(id)){
						String ip=fields[2];
					// doconnect is set true when a search starts and false inside connectSocket,
					// so later matching replies of the same search do not open a second
					// connection.
					if (doconnect) {
						//连接
						connectSocket(ip,found_id);
					}
					}
				}
					}
				
				
				
				}
				break;
			default:
				break;
			}
		}
	};
	///开始初始化 
	myapp=(MyApplication) getApplication();
	// Alarm logs are stored per controller id, so this loads the log of the gateway in
	// myapp.controller_id at creation time.
	myapp.logs=myapp.dsu.getarrLogfromsp(myapp.controller_id);
	//滑动侧滑
	leftMenu();
	// Holds the "password" and "isopen" entries that toconfig reads.
	sp=this.getSharedPreferences("sp_for_password", Context.MODE_PRIVATE);
	//初始化界面
	vf=(ViewFlipper) findViewById(R.id.vf_list);
	btn_addlike=(Button) findViewById(R.id.btn_addlike);
	tv_title=(TextView) findViewById(R.id.tv_title1);
	gv_lamp=(GridView) findViewById(R.id.gv_lamp);
	gv_lamp2=(GridView) findViewById(R.id.gv_lamp2);
	lv_room=(ListView) findViewById(R.id.lv_room);
	lv_scene=(ListView) findViewById(R.id.lv_scene);
	lv_onekeysafe=(ListView) findViewById(R.id.lv_onekeysafe);
	
	//初始化配置适配器
	myarrli=new ArrayList<LampItem>();
	// Favourites are filled first because listlamptype starts at 0, the favourites case of
	// goresume.
	myapp.getlikearrlifromapp(myarrli);
	liadapter= new LampItemAdapter(this, myarrli);
	// Missing app lists are replaced so no adapter gets null; only arroi is also written back to
	// myapp, which the one-key click handler needs because it compares positions with
	// myapp.arroi.size().
	if(myapp.arrri==null){
		riadapter=new RoomItemAdapter(this, new ArrayList<>());
	}else{
		riadapter=new RoomItemAdapter(this, myapp.arrri);
	}
	if(myapp.arrsi==null){
		siadapter=new SceneItemAdapter(this,myapp.getarrsi());
	}else{
		siadapter=new SceneItemAdapter(this,myapp.arrsi);
	}
	if(myapp.arrse==null){
		seadapter=new SecurityItemAdapter(this, new ArrayList<>());
	}else{
		seadapter=new SecurityItemAdapter(this, myapp.arrse);
	}
	if(myapp.arroi==null){
		myapp.arroi=new ArrayList<>();
		ofadapter=new OnekeysafeAdapter(this, myapp.arroi);
	}else{
		ofadapter=new OnekeysafeAdapter(this, myapp.arroi);
	}
	lv_onekeysafe.setAdapter(ofadapter);
	//一键布防跟撤防的相关监听事件
	lv_onekeysafe.setOnItemClickListener(new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				final int position, long id) {
			 // Rows after the saved items are the two group actions: position size() is arm-all
			 // (item id 31) and size()+1 is disarm-all (item id 32); any lower position is one
			 // saved item.
			 if (position == myapp.arroi.size())		// 列表末尾的全部布防项，使用编号31直接布防
		{
			new AlertDialog.Builder(MainActivity.this)
					.setTitle("执行全部布防")
					.setMessage("会将所有传感器设备的报警设置为布防状态")
					.setNegativeButton("确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								
									
								byte[]	msg;

									
									
								// Local frames are ten bytes starting with -86 and 85, the signed
								// forms of the 0xAA 0x55 that connectSocket writes; bytes 2 to 5
								// stay zero, byte 8 is the target id and byte 9 is 1. In remote
								// mode the same frame is wrapped by getSendMSG_forserver.
								if(!myapp.isLong_range_control){
									
									//直接执行
									msg=new byte[10];
									//非透传
									msg[0]=-86;
									msg[1]=85;
									msg[6]=3;
									msg[7]=-61;
									msg[8]=31;//0x1F


									msg[9]=1;
									
									
								}else{
									//透传服务器
									byte[] msg1=new byte[10];
										msg1[0]=-86;
										msg1[1]=85;
										msg1[6]=3;
										msg1[7]=-61;
										msg1[8]=31;
										msg1[9]=1;
									
										msg=myapp.getSendMSG_forserver(msg1);
										
								}
								// 服务器种类
								myapp.msg_case = myapp.MSG_ONEKEYSAFE;
								// msg_case tells myapp how to treat the reply; isConnectTimeOut
								// lets the what=4 check close the wait dialog if no result has
								// cleared the flag within 10 seconds.
								myapp.isConnectTimeOut = true;
								// 开始发送
								myapp.sendSocket(msg);
								// 显示等待对话框
								showdialog_forother(handler, 10000,
										"正在执行全部布防");
									
								}
							})
					.setPositiveButton("取消", new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();

		}else if (position ==( myapp.arroi.size() +1 ))
		{
			new AlertDialog.Builder(MainActivity.this)
			.setTitle("执行全部撤防")
			.setMessage("会将所有传感器设备的报警设置为撤防状态")
			.setNegativeButton("确定",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							
// Both arrays are allocated up front; only one is filled, and in remote mode msg is replaced by
// the wrapped msg1.
byte[]					msg = new byte[10];
byte[]       msg1 = new byte[10];
								//非透传
								if(!myapp.isLong_range_control){
								msg[0]=-86;
								msg[1]=85;
								msg[6]=3;

								msg[7]=-61;//0xC3 

								msg[8]=(byte) 32;//0x20 32
								msg[9]=1;
							
								}else{
									//透传服务器
										msg1[0]=-86;
										msg1[1]=85;
										msg1[6]=3;
										msg1[7]=-61;//0xC3 
										msg1[8]=32;//0x20 32
										
										msg1[9]=1;
									
										msg=myapp.getSendMSG_forserver(msg1);
										
								}
								myapp.msg_case=myapp.MSG_ONEKEYSAFE;
								myapp.isConnectTimeOut=true;
								myapp.sendSocket(msg);
							// 显示等待对话框
							showdialog_forother(handler, 10000,
									"正在执行全部撤防");
							
		}
					})
			.setPositiveButton("取消", new OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).show();
		}
			 else{
				 //	myapp.arroi.get(position).getId()  代表的是  对应设备的montageID  
				 //直接执行
					byte[]	msg=new byte[10];
					//非透传
					if(!myapp.isLong_range_control){
					msg[0]=-86;
					msg[1]=85;
					msg[6]=3;
					msg[7]=-61;//0xC3 

					// The cast keeps only the low 8 bits of the item id.
					msg[8]=(byte) myapp.arroi.get(position).getId();
					msg[9]=1;
					
					}else{
						//透传服务器
						byte[]	msg1=new byte[10];

							msg1[0]=-86;
							msg1[1]=85;
							msg1[6]=3;
							msg1[7]=-61;//0xC3 

							msg1[8]=(byte) myapp.arroi.get(position).getId();

							msg1[9]=1;
							msg=myapp.getSendMSG_forserver(msg1);
							
					}
					myapp.msg_case=myapp.MSG_ONEKEYSAFE;
					myapp.isConnectTimeOut=true;
					//开始发送
					myapp.sendSocket(msg);
					// 显示等待对话框
					showdialog_forother(handler, 10000,
							"正在执行布防"+myapp.arroi.get(position).getName());
			 }
		}
	});
	gv_lamp.setAdapter(liadapter);

	
	
	gv_lamp2.setAdapter(seadapter);
	
	// Only the grid position is passed on to SecurityDetail.
	gv_lamp2.setOnItemClickListener(new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			Intent it=new Intent(MainActivity.this,SecurityDetail.class);
			it.putExtra("position", position);
			startActivity(it);
		}
	});
	lv_room.setAdapter(riadapter);
	lv_scene.setAdapter(siadapter);
	// A room row stores its index and shown name, then calls turnmenu with the row view; a view
	// whose id matches none of the menu buttons lands in turnmenu's default case, which shows that
	// room's devices.
	lv_room.setOnItemClickListener(new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			//保存房间id
			roomnum=position;
			TextView tv=(TextView) view.findViewById(R.id.tv_name);
			//保存房间名称
			roomname=tv.getText().toString();
			turnmenu(view);	
		}
	});
	
	
	
	
	mst=new ModeSendTcp(myapp);
	//设备点击发送控制
	gv_lamp.setOnItemClickListener(new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// The tapped LampItem decides what ModeSendTcp sends; the grid is notified at once so
			// the item is redrawn.
			mst.sendtcpbylamptype(myarrli.get(position));
			liadapter.notifyDataSetChanged();

		}
	});
	//情景模式发送
	lv_scene.setOnItemClickListener(new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Scene rows are sent by their position; position 5 needs a confirmation first, every
			// other row sends at once.
			if(position==5){
				
				
				new AlertDialog.Builder(MainActivity.this).setTitle("确认执行离开场景").setMessage("您确认要执行此场景么?这样做会将关闭所有设备").setNegativeButton("确定", new OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 直接执行
						mst.sendtcpbysence(5);
						siadapter.notifyDataSetChanged();
					}

				}).setPositiveButton("取消", new OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
				
			}else{
				mst.sendtcpbysence(position);
				siadapter.notifyDataSetChanged();
			}
			
			
			}
		});
	// Without a live connection the menu opens, the old socket is stopped and aotologin starts,
	// which shows its own wait dialog.
	if(!myapp.isConnect){
		//直接打开菜单
		lslidingMenu.toggle();
		
		//将之前的socket服务关闭
		myapp.stopSocket();
		
		aotologin();
	}
	
		
	}

	/**
	 * Each resume points the adapters at myapp's current lists in case another screen replaced
	 * them; arrse is only rebound when it is not null.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if(liadapter!=null){
			liadapter.notifyDataSetChanged();
			}
		if(riadapter!=null){
			riadapter.setmData(myapp.arrri);
			riadapter.notifyDataSetChanged();
		}
		if(seadapter!=null&&myapp.arrse!=null){
			seadapter.setmData(myapp.arrse);
			seadapter.notifyDataSetChanged();
		}
	if(siadapter!=null){
		siadapter.setdata(myapp.arrsi);
		siadapter.notifyDataSetChanged();
	}
	
	//关闭连接的对话框
	if(dialog!=null&&dialog.isShowing()){
		dialog.dismiss();
	}
	// Same four-way icon choice, local or remote by connected or not, as in leftMenu and the
	// list-success broadcast.
	if(!myapp.isLong_range_control){
		//本地连接
		if(myapp.isConnect){
		login_type.setImageResource(R.drawable.local_login_true);
		}else{
		login_type.setImageResource(R.drawable.local_login_false);
		}
	}else{
		//公网连接
		if(myapp.isConnect){
			login_type.setImageResource(R.drawable.long_range_login_true);
			}else{
			login_type.setImageResource(R.drawable.long_range_login_false);
		}
	}
		
	goresume();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(myreciever);
		//关闭连接的对话框
		if(dialog!=null&&dialog.isShowing()){
			dialog.dismiss();
		}
		if(dst!=null){
			dst.stopsocket();
		}
	super.onDestroy();
	}

	/**
	 * A search still running is stopped when the screen leaves view and the auto-login dialog is
	 * hidden; isrunning is cleared only in onPostExecute, so a finished search is not touched
	 * here.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if(asyncthread!=null&&isrunning){
			dst.stopsocket();
			asyncthread.cancel(true);
			asyncthread=null;
		}
		if(mdialog!=null&&mdialog.isShowing()){
			mdialog.dismiss();
		}
	}
	
	//左侧菜单
	private void leftMenu(){
		// Runs from onCreate after myapp is assigned, since the behind offset (30% of display
		// width) and the login icon read it; it also sets login_type, which onResume and
		// GETLIST_SUCCESS update later.
		lslidingMenu=new SlidingMenu(this);
		lslidingMenu.setMode(SlidingMenu.LEFT);
		lslidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		lslidingMenu.setBehindOffset((int) (myapp.getDisplayWidth()*0.3));
		lslidingMenu.setFadeDegree(0.35f);
		lslidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		View v=this.getLayoutInflater().inflate(R.layout.view_slidingmenu, null);
		login_type=(ImageView) v.findViewById(R.id.img_logintype);
		if(!myapp.isLong_range_control){
			//本地连接
			if(myapp.isConnect){
			login_type.setImageResource(R.drawable.local_login_true);
			}else{
			login_type.setImageResource(R.drawable.local_login_false);
			}
		}else{
			//公网连接
			if(myapp.isConnect){
				login_type.setImageResource(R.drawable.long_range_login_true);
				}else{
				login_type.setImageResource(R.drawable.long_range_login_false);
			}
		}
		
		lslidingMenu.setMenu(v);
	}
	
	//打开菜单方法
	public void showMenu(View v){
		lslidingMenu.toggle();
	}
	/**
	 * 辅助排列列表
	 */
	int listlamptype;
	int roomnum=-1;
	String roomname="";
	private ArrayList<String> arrstr=new ArrayList<String>();
	boolean isrunning=false;
	boolean doconnect=true;
	boolean isaotologin_longrange=false;
	
	/**
	 * Every menu button calls this with itself: the menu closes, the flipper page and listlamptype
	 * are set, goresume refills the grid, and listType then records which view was pressed. Codes:
	 * 0 favourites, 1 room, 2 all, 3 to 6 device types, 7 sensors.
	 */
	public void turnmenu(View v){
		lslidingMenu.toggle();
		switch (v.getId()) {
		//我的设备
		case R.id.btn_showvf1:
			listlamptype=0;
			vf.setDisplayedChild(0);
			goresume();
			break;
		//情景模式
		case R.id.btn_showvf2:
			// Scenes are loaded only when arriving from another view and the app list is empty or
			// null.
			if(listType!=R.id.btn_showvf2){
				if(myapp.arrsi==null||myapp.arrsi.size()==0){
					myapp.getarrsi();
				}
			}
			vf.setDisplayedChild(1);
			break;
		case R.id.btn_showvf3:
			vf.setDisplayedChild(2);
			break;
		// This button only closes the menu and updates listType.
		case R.id.btn_showvf4:
			break;
		//显示全部
		case R.id.btn_alllamp:
			listlamptype=2;
			vf.setDisplayedChild(0);
			goresume();
			break;
		//显示灯类设备
		case R.id.btn_lightlamp:
			listlamptype=3;
			vf.setDisplayedChild(0);
			goresume();
			break;
		//显示窗帘
		case R.id.btn_curtainlamp:
			listlamptype=4;
			vf.setDisplayedChild(0);
			goresume();
			break;
		//显示大电器
		case R.id.btn_electriclamp:
			listlamptype=5;
			vf.setDisplayedChild(0);
			goresume();
			break;
		//其他设备
		case R.id.btn_other:
			listlamptype=6;
			vf.setDisplayedChild(0);
			goresume();
			break;
		//感应设备
		case R.id.btn_transducer:
			listlamptype=7;
			vf.setDisplayedChild(0);
			goresume();
			break;
		default:	
			//房间列表
			listlamptype=1;
			vf.setDisplayedChild(0);
			goresume();
			break;
		}
		listType=v.getId();
	}
	/**
	 * 需要的刷新显示的界面
	 */
	private void goresume(){
	
		// Hidden first so it is shown only by the favourites case.
		btn_addlike.setVisibility(View.GONE);
		switch (listlamptype) {
		//收藏夹按钮
		case 0:
			if(tv_title!=null){
				tv_title.setText("收藏设备");
			}else{
				tv_title.setText("设备");
			}
			
			if(btn_addlike!=null){
				btn_addlike.setVisibility(View.VISIBLE);
			}
			myapp.getlikearrlifromapp(myarrli);
			gv_lamp.setVisibility(View.VISIBLE);
			gv_lamp2.setVisibility(View.GONE);
		
			break;
			//房间设备
		case 1:
			// roomnum stays -1 until a room row is tapped and is passed to myapp as is.
			myapp.getroomarrlifromapp(myarrli, roomnum);
			if(tv_title!=null){
				tv_title.setText(roomname+"设备");
			}else{
				tv_title.setText("设备");
			}
			gv_lamp.setVisibility(View.VISIBLE);
			gv_lamp2.setVisibility(View.GONE);
			break;
			//显示全部设备
		case 2:
			myapp.getallarrlifromapp(myarrli);
			if(tv_title!=null){
				tv_title.setText("全部设备");
			}else{
				tv_title.setText("设备");
			}
			gv_lamp.setVisibility(View.VISIBLE);
			gv_lamp2.setVisibility(View.GONE);
			break;
		//灯类设备
		case 3:
			// gettypearrlifromapp takes a type code; going by the titles of cases 3 to 6, 0 is
			// lights, 1 curtains, 2 appliances and 3 others.
			myapp.gettypearrlifromapp(myarrli, 0);
			if(tv_title!=null){
				tv_title.setText("灯光设备");
			}else{
				tv_title.setText("设备");
			}
			gv_lamp.setVisibility(View.VISIBLE);
			gv_lamp2.setVisibility(View.GONE);
			break;
		//窗帘
		case 4:
			myapp.gettypearrlifromapp(myarrli, 1);
			if(tv_title!=null){
				tv_title.setText("窗帘设备");
			}else{
				tv_title.setText("设备");
			}
			gv_lamp.setVisibility(View.VISIBLE);
			gv_lamp2.setVisibility(View.GONE);
			break;
		//家电
		case 5:
			if(tv_title!=null){
				tv_title.setText("家电设备");
			}else{
				tv_title.setText("设备");
			}
			gv_lamp.setVisibility(View.VISIBLE);
			gv_lamp2.setVisibility(View.GONE);
			myapp.gettypearrlifromapp(myarrli, 2);
			break;
		case 6:
			//其他
			if(tv_title!=null){
				tv_title.setText("其他设备");
			}else{
				tv_title.setText("设备");
			}
			gv_lamp.setVisibility(View.VISIBLE);
			gv_lamp2.setVisibility(View.GONE);
			myapp.gettypearrlifromapp(myarrli, 3);
			break;
			//显示感应设备
		case 7:
			if(tv_title!=null){
				tv_title.setText("安防设备");
			}else{
				tv_title.setText("设备");
			}
			// The sensor view swaps grids, so myarrli is left as it was and only seadapter gets
			// new data.
			gv_lamp.setVisibility(View.GONE);
			gv_lamp2.setVisibility(View.VISIBLE);
			if(myapp.arrse==null){
				myapp.arrse=new ArrayList<>();
			}
			seadapter.setmData(myapp.arrse);
			break;
		default:
			break;
		}
		// After refilling, every adapter whose list exists is notified, whichever view is showing.
		if(liadapter!=null&&myarrli!=null){
			liadapter.notifyDataSetChanged();
		}
		if(riadapter!=null&&myapp.arrri!=null){
			riadapter.notifyDataSetChanged();
		}
			if(siadapter!=null&&myapp.arrsi!=null){
				siadapter.setdata(myapp.arrsi);
				siadapter.notifyDataSetChanged();
			}
			
		if(seadapter!=null&&myapp.arrse!=null){
			seadapter.notifyDataSetChanged();
		}
		if(ofadapter!=null){
			
			Log.i("错误", "是否为null="+(myapp.arroi==null));
			if(myapp.arroi!=null){
				ofadapter.setmData(myapp.arroi);
				ofadapter.notifyDataSetChanged();
				}
		}
		// lv_room is sized to the full height of all its rows, measured again on each call and
		// applied only when it changed.
		if(listheight!=getListViewHeight(lv_room)){
			listheight=getListViewHeight(lv_room);
			setListViewHeight(lv_room, listheight);
		}
	}
	//跳转配置页面
	public void toconfig(View v){
		//如果密码为null，显示首次输出密码
		if(sp.getString("password", null)==null){
			Toast.makeText(this, "请先设置操作密码", Toast.LENGTH_SHORT).show();
			Intent intent=new Intent();
			intent.setClass(this, Password_firstEidit.class);
			startActivity(intent);
		//检测是否为打开状态
		}else if(sp.getString("isopen", null)!=null&&sp.getString("isopen", null).equals("true")){
			//如果是，显示密码登陆
			Toast.makeText(this, "请输入密码", Toast.LENGTH_LONG).show();
			Intent intent=new Intent();
			intent.setClass(this, Password_inputActivity.class);
			startActivity(intent);
		//跳转配置
		}else {
			// The config screen opens directly only when a password exists and isopen is not
			// "true".
			Intent intent=new Intent();
			intent.setClass(this, APPConfigActivity.class);
			startActivity(intent);
		}
	}
	/**
	 * Set by the first Back press and cleared 3 seconds later through myHandler.
	 */
	boolean ifexit=false;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handle=false;
		//如果是返回事件
	if (keyCode==KeyEvent.KEYCODE_BACK) {
		// First Back press sends what 2 (toast, ifexit true) and starts a thread that sends what 1
		// after 3 seconds to clear it; a second press inside that window calls exitApp. Back is
		// always reported handled.
		if(ifexit){
			myapp.exitApp();
		}else{
		Message message=new Message();
		message.what=2;
		myHandler.sendMessage(message);
		new Thread(new Runnable() {

			@Override
			public void run() {//三秒后取消退出状态
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
				}
				Message message=new Message();
				message.what=1;
				myHandler.sendMessage(message);
			}
		}).start();
		}
		handle=true;
	}else{
		handle=super.onKeyDown(keyCode, event);
	}
		return handle;
	}
	
	Handler myHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				ifexit=false;
				break;
			case 2:
				Toast.makeText(MainActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				ifexit=true;
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Measures each row with measure(0, 0) and adds one divider between neighbouring rows.
	 * Example: three rows of 100 px with a 2 px divider give 300 + 2 * 2 = 304. With no rows the
	 * divider term is multiplied by -1; with no adapter the result is 0.
	 */
	public int getListViewHeight(ListView listView){
		//获取对应的适配器
		ListAdapter adapter=listView.getAdapter();
		int totalHeight=0;

		if(adapter!=null){
			for(int i=0;i<adapter.getCount();i++){
				//获取的是子条目的view
				View listItem=adapter.getView(i, null, listView);
				listItem.measure(0, 0);
				totalHeight+=listItem.getMeasuredHeight();
			}
			totalHeight+=listView.getDividerHeight()*(adapter.getCount()-1);
		}
		return totalHeight;
		}
//重新设置listview的高度
	public void setListViewHeight(ListView listView,int height){
		// Reassigning the changed layout params makes the list lay out again at the new height.
		ViewGroup.LayoutParams params=listView.getLayoutParams();
		params.height=height;
		listView.setLayoutParams(params);
	}
	public void addLike(View v){
		Intent it=new Intent(this, AddLikeActivity.class);
		startActivity(it);
	}
	//临时测试按钮
	public void sendTestFrame(View v){
		
		//包头，用于计算长度
		int sessionkey1=20202020;
		byte[] sessionkey_bytes1=Message2byteUtil.intToBytes2(sessionkey1);
	
		short wgidlength=(short)4;
		byte[] wgidlength_bytes=Message2byteUtil.shortTobyte2(wgidlength);
		
		String wgid="1111";
		byte[] wgid_bytes=wgid.getBytes();
	int sessionkey=myapp.sessionkey;
	byte[] sessionkey_bytes=Message2byteUtil.intToBytes2(sessionkey);
	
	String uuid="nida";
	byte[] uuid_bytes=uuid.getBytes();
	short uuid_length=(short)uuid_bytes.length;
	byte[] uuid_length_bytes=Message2byteUtil.shortTobyte2(uuid_length);
	
	
	
	// Size is 4 + 4 (wgid) + 2 + 4 (session key) + 4 (uuid) + 2 + 13 tail bytes = 33, given four
	// bytes per int and two per short as the loops read them.
	byte[] sendmsg2_bytes=new byte[sessionkey_bytes1.length+wgid_bytes.length+wgidlength_bytes.length+sessionkey_bytes.length+uuid_bytes.length+uuid_length_bytes.length+13];
	
	int head=20202020;
	byte[] head_bytes=Message2byteUtil.intToBytes2(head);
	
	
	
	int i,j;
	 // Each loop copies one field starting at i and leaves j just past it; i = j then moves to the
	 // next field.
	 for (i=0;i<head_bytes.length;i++) {
		 sendmsg2_bytes[i]=head_bytes[i];
	}
	for (j=i;j<i+wgidlength_bytes.length;j++) {
		sendmsg2_bytes[j]=wgidlength_bytes[j-i];
	}
	i=j;
	for (j=i;j<i+wgid_bytes.length;j++) {
		sendmsg2_bytes[j]=wgid_bytes[j-i];
	}
	i=j;
	for (j=i;j<i+sessionkey_bytes.length;j++) {
		sendmsg2_bytes[j]=sessionkey_bytes[j-i];
	}
	i=j;
	for (j=i;j<i+uuid_length_bytes.length;j++) {
		sendmsg2_bytes[j]=uuid_length_bytes[j-i];
	}
i=j;
	for (j=i;j<i+uuid_bytes.length;j++) {
		sendmsg2_bytes[j]=uuid_bytes[j-i];
	}
	i=j;
	// The 13-byte tail has the same layout as the array connectSocket fills: 0xAA, 0x55, four zero
	// bytes, 0x06, 0xB0 and the five table-version values.
	sendmsg2_bytes[i]=(byte) 0xAA;
	i++;
	sendmsg2_bytes[i]=(byte) 0x55;
	i++;
	sendmsg2_bytes[i]=0x00;
	i++;
	sendmsg2_bytes[i]=0x00;
	i++;
	sendmsg2_bytes[i]=0x00;
	i++;
	sendmsg2_bytes[i]=0x00;
	i++;
	sendmsg2_bytes[i]=(byte) 0x06;
	i++;
	sendmsg2_bytes[i]=(byte) 0xB0;
	i++;
	sendmsg2_bytes[i]=(byte) myapp.tv1;
	i++;
	sendmsg2_bytes[i]=(byte) myapp.tv2;
	i++;
	sendmsg2_bytes[i]=(byte) myapp.tv3;
	i++;
	sendmsg2_bytes[i]=(byte) myapp.tv4;
	i++;
	sendmsg2_bytes[i]=(byte) myapp.tv5;
	
	
	//添加长度
	short length1=(short) (sendmsg2_bytes.length+2);
	// The length prefix counts itself, so 33 body bytes give 35.
	Toast.makeText(this, "字节长度"+length1, Toast.LENGTH_SHORT).show();
	byte[] length_bytes=Message2byteUtil.shortTobyte2(length1);
	//开头的那个长度
	byte[] frame=new byte[sendmsg2_bytes.length+2];
	frame[0]=length_bytes[0];
	frame[1]=length_bytes[1];
	for (int z=0;z<sendmsg2_bytes.length;z++) {
		frame[z+2]=sendmsg2_bytes[z];
	}
	myapp.sendSocket(frame);
	}
	/**
	 * Redraws three adapters without rebinding their lists; unlike goresume it neither refills
	 * myarrli nor touches the security and one-key adapters.
	 */
	public void resetInitData(){
		if(liadapter!=null){
			liadapter.notifyDataSetChanged();
		}
		if(riadapter!=null){
			riadapter.notifyDataSetChanged();
		}
		if(siadapter!=null){
			siadapter.notifyDataSetChanged();
		}
	}
	/**
	 * 获取内容数据
	 */
	private void getList(){
		
		myapp.getList(true);
	}
	/**
	 * 显示出对话框
	 */
	private void showdialog_fordata(Handler handler,int delay){
		// Each call replaces the dialog field; the timeout message goes to the activity's handler
		// field, and every caller passes that same handler.
		dialog=new ProgressDialog(this, 0);
		dialog.setTitle("正在解析");
		dialog.setMessage("数据有变化，更新最新数据....");
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		});
		dialog.show();
		//handler延时执行
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				Message msg=MainActivity.this.handler.obtainMessage();
				msg.what=4;
				MainActivity.this.handler.sendMessage(msg);
			}
		}, delay);
	}
	/**
	 * 显示出对话框
	 */
	private void showdialog_forother(Handler handler,int delay,String msg){
		dialog=new ProgressDialog(this, 0);
		dialog.setMessage(msg);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		});
		dialog.show();
		//handler延时执行
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				Message msg=MainActivity.this.handler.obtainMessage();
				msg.what=4;
				MainActivity.this.handler.sendMessage(msg);
			}
		}, delay);
	}
	/**
	 * Picks remote or local login from the stored last login type. Remote builds a login frame
	 * from the stored gateway id, the MD5 of its password and the app uuid, and hands it to
	 * Login_and_connect; local starts a UDP search. Both then show the 10-second auto-login
	 * dialog, whose timeout tries the other mode once; count_timeout is reset so each new attempt
	 * gets that fallback.
	 */
	public void aotologin() {
		// 尝试自动登陆：读取出上一次登录是局域网登录还是公网登录，并且连接
		boolean islongrange = myapp.getlastlogintype();
		//连接之前将socket关闭
		myapp.stopSocket();
		count_timeout=0;
		if (islongrange) {
			// Records the mode being tried so the timeout handler knows which one to switch to.
			isaotologin_longrange = true;
			// 启动公网连接
			HashMap<String, String> msgmap = myapp.getserverwgmsg();
			String wgname = msgmap.get("id");
			String password_login = msgmap.get("pwd");
			// 需要发送的消息
			int head = 10101010;
			// getLogin_sendmsg copies four bytes from each int conversion and two from each short
			// conversion.
			byte[] head_bytes = Message2byteUtil.intToBytes2(head);
			// msg=head+code+wgname_length+wgname+password_length+password+uuid_length+uuid;
			int code = 20000;
			byte[] code_byetes = Message2byteUtil.intToBytes2(code);
			byte[] wgname_bytes = wgname.getBytes();
			short length_wgid = (short) wgname_bytes.length;
			byte[] length_wgid_bytes = Message2byteUtil
					.shortTobyte2(length_wgid);
			// 登陆密码的bytes，对密码进行MD5加密
			byte[] password_login_bytes = MD5Util.MD5(password_login).getBytes();
			short length_wgpass = (short) password_login_bytes.length;
			byte[] length_wgpass_bytes = Message2byteUtil
					.shortTobyte2(length_wgpass);
			// uuid的bytes
			byte[] uuid_bytes = myapp.uuid.getBytes();
			short uuid_length = (short) uuid_bytes.length;
			byte[] uuid_length_bytes = Message2byteUtil
					.shortTobyte2(uuid_length);
			// 获得登陆消息
			byte[] msg = getLogin_sendmsg(head_bytes, code_byetes,
					length_wgid, length_wgid_bytes, wgname_bytes,
					length_wgpass, length_wgpass_bytes, password_login_bytes,
					uuid_length, uuid_length_bytes, uuid_bytes);
			// 设置一下
			myapp.ISGETLIST_FROM_ACTIVITY = true;
			// 使用线程进行连接
			myapp.Login_and_connect(msg, wgname, myapp.AOTOSERVER_MSG_LOGIN);
			showdialog_foraotologin(10000, getResources().getString(R.string.title_dialog));
		
			
		} else {
			// 搜索局域网网关
			isaotologin_longrange = false;
			searchAPThread();
			showdialog_foraotologin(10000, getResources().getString(R.string.title_dialog));
		}

	}
	  AsyncTask_Thread asyncthread;	
	private void searchAPThread() {
			//开启线程，搜索AP热点
			doconnect=true;
			// A still-running search has its socket flag cleared and socket stopped, and its task
			// cancelled, before a new one starts.
			if(asyncthread!=null&&isrunning){
				asyncthread.stopinner();
				asyncthread.cancel(true);
				asyncthread=null;
			}
			asyncthread=new AsyncTask_Thread();
			// Each search gets a new cached thread pool; the argument 1 is not read by
			// doInBackground.
			asyncthread.executeOnExecutor(Executors.newCachedThreadPool(), 1);
		}
	 /**
	  * Runs for the first reply that matches the local gateway id: doconnect goes false at once,
	  * the socket opens to ip, ip and id are saved in myapp, and the list is requested with
	  * msg_case MSG_GETLIST and the timeout flag set.
	  */
	 private void connectSocket(String ip,String id) {
			//连接到找到的AP
			doconnect=false;
			myapp.startSocket(ip);
			myapp.controller_ip = ip;
			myapp.controller_id = id;
			// 连接成功后获取列表
			
			myapp.getTableVersion();
			//此处要切换消息节点，不然无法继续向下执行getlist
			myapp.msg_case = myapp.MSG_GETLIST;
			myapp.isConnectTimeOut=true;
			byte[] msg=new byte[13];
			msg[0]=(byte) 0xAA;
			msg[1]=(byte) 0x55;
			msg[6]=0x6;
			msg[7]=(byte) 0xB0;
			msg[8]=(byte) myapp.tv1;
			msg[9]=(byte) myapp.tv2;
			msg[10]=(byte) myapp.tv3;
			msg[11]=(byte) myapp.tv4;
			msg[12]=(byte) myapp.tv5;
			// Local mode is forced before getList because this path only follows a LAN search.
			myapp.isLong_range_control=false;
			myapp.getList(true);
		}
	private class AsyncTask_Thread extends AsyncTask<Integer, Integer, Integer> {

		@Override
		protected void onPreExecute() {
			Log.i("发送", "threadrun");
			// 初始化SOCKET
			if (dst == null) {
				dst = new DatagramSocketThread(System.getProperty("ixvemex.broadcast", "255.255.255.255"), 1025,
						handler);
			}
			// Stays true until onPostExecute, and searchAPThread and onStop check it before
			// stopping a search.
			isrunning=true;
			Log.i("发送", "dst=null");
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
		}

		// 线程执行完毕调用，并将线程返回值传递过来
		@Override
		protected void onPostExecute(Integer result) {
			isrunning=false;
		}

		/**
		 * 停止UDP广播线程
		 */
		public void stopinner(){
			// isalwaysrun is cleared before the socket is stopped.
			dst.isalwaysrun=false;
			dst.stopsocket();
			Log.i("发送", "stopinner");
		}
		
		// 在后台线程中广播搜索设备
		@Override
		protected Integer doInBackground(Integer... params) {
			Log.i("发送", "doinbackground");
				// Sends the probe string once per search; the second argument is passed on as is.
				dst.SendString(Connect_Msg, 6);
			return 1;
		}
	}
	/**
	 * Handles all results on the main thread: list refresh requests, alarm logs, one-key results,
	 * list success and scene results, each matched by action name.
	 */
	class myReciever extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			//结束对话框,弹出信息，重新刷新适配器
			String action=intent.getAction();
			if(action.equals("ixvemex.activity.HandleDevice_Broadcast")){
				String str=intent.getStringExtra("控制操作");
				// Only the extra value "刷表" triggers a refresh; other values of this action are
				// ignored.
				if(str!=null&&str.equals("刷表")){
					//重新刷表
					Message msg=handler.obtainMessage();
					msg.what=1;
					msg.sendToTarget();
				}
				
			}else if(action.equals("JPUSHLOG")){
				//试图获取内容
				Bundle bundle=intent.getBundleExtra("bundle");
				//生成对应的展示内容
				int id=bundle.getInt("id");
				// The bundle's id, name and time become one AlarmLogItem, which is appended to
				// myapp's log; the whole log is then saved again under the current controller id.
				// A null name leaves the item's default name.
				String name=bundle.getString("name");
				long time=bundle.getLong("time");
				AlarmLogItem log=new AlarmLogItem();
				if(name!=null)
				{
					log.setDeviceName(name);
				}
				
				log.setId(id);
				log.setAlarmtime(time);
				myapp.add_alarmlog(log);
				myapp.dsu.setarrLogfronsp(myapp.logs, myapp.controller_id);
			}else if (action.equals("ixvemex.activity.Onekeysafe_Excute_Broadcast")) 
			{
				String str = intent.getStringExtra("执行布防");
				// The result string ends in four hex digits, two for the item id and two for the
				// status. For example a string ending "1F01" gives item_id 31 and status 1, an
				// arm-all success.
				int item_id = Integer.parseInt(str.substring(str.length() - 4, str.length() - 2), 16);
				int status = Integer.parseInt(str.substring(str.length() - 2, str.length()), 16);
				
				Log.i("一键布防返回广播", "id=" + item_id + ",value=" + status);
				
				//把全部布防(31)与全部撤防(32)单独拿出来判断
				if (item_id == 31)
				{
					// Each success increments tv2 and saves all five table values, which
					// connectSocket and sendTestFrame put into later frames.
					if (status == 1)
					{
						//布防成功
						if (dialog != null)
						{
							dialog.dismiss();
						}
						//tv2++
						myapp.tv2++;
						//设置并且保存
						myapp.setTableVersion(myapp.tv1, myapp.tv2, myapp.tv3, myapp.tv4, myapp.tv5);
						
						Toast.makeText(MainActivity.this, "全部布防执行成功", Toast.LENGTH_SHORT).show();
					} else
					{
						if (dialog != null)
						{
							dialog.dismiss();
						}
						Toast.makeText(MainActivity.this, "执行失败", Toast.LENGTH_SHORT).show();
					}
				}else if (item_id == 32)
				{
					//全部撤防接收
					if (status == 1)
					{
						//撤防成功
						if (dialog != null)
						{
							dialog.dismiss();
						}
						//tv2++
						myapp.tv2++;
						//设置并且保存
						myapp.setTableVersion(myapp.tv1, myapp.tv2, myapp.tv3, myapp.tv4, myapp.tv5);
						Toast.makeText(MainActivity.this, "全部撤防执行成功", Toast.LENGTH_SHORT).show();
					} else
					{
						if (dialog != null)
						{
							dialog.dismiss();
						}
						
						Toast.makeText(MainActivity.this, "执行失败", Toast.LENGTH_SHORT).show();
					}
				}else
				{
					
					if (status == 1)
					{
						//布防成功
						if (dialog != null)
						{
							dialog.dismiss();
						}
						//tv2++
						myapp.tv2++;
						//设置并且保存
						myapp.setTableVersion(myapp.tv1, myapp.tv2, myapp.tv3, myapp.tv4, myapp.tv5);
						
						// A single item gets a success toast only if findonekeysafeitembyid finds
						// its id; otherwise only the dialog closes.
						OnekeysafeItem item =myapp.findonekeysafeitembyid(item_id);
						if (item != null)
						{
							Toast.makeText(MainActivity.this, "执行" + item.getName() + "成功", Toast.LENGTH_SHORT).show();
						}
					} else
					{
						if (dialog != null)
						{
							dialog.dismiss();
						}
						Toast.makeText(MainActivity.this, "执行失败", Toast.LENGTH_SHORT).show();
					}
				}
			} else if(action.equals("ixvemex.Myapplication.GETLIST_SUCCESS")){
				//关闭等待对话框
				if(dialog!=null&&dialog.isShowing()){
					dialog.dismiss();
				}
				if(riadapter!=null){
					riadapter.setmData(myapp.arrri);
					riadapter.notifyDataSetChanged();
				}
				
				// With the flag cleared, any pending what=4 check leaves dialogs alone.
				myapp.isConnectTimeOut=false;
				if(!myapp.isLong_range_control){
					//本地连接
					if(myapp.isConnect){
					login_type.setImageResource(R.drawable.local_login_true);
					}else{
					login_type.setImageResource(R.drawable.local_login_false);
					}
				}else{
					//公网连接
					if(myapp.isConnect){
						login_type.setImageResource(R.drawable.long_range_login_true);
						}else{
						login_type.setImageResource(R.drawable.long_range_login_false);
					}
				}
				
				// Refills the current view from the newly loaded lists before the auto-login
				// dialog is closed.
				goresume();
				if(mdialog!=null&&mdialog.isShowing()){
					mdialog.dismiss();
				}
				Toast.makeText(MainActivity.this, "获取数据成功", Toast.LENGTH_LONG).show();
			} else if (action.equals("ixvemex.activity.Scene_Excute_Broadcast")) {
				// A failed scene triggers the same refresh as a list-change request (handler what
				// 1); success only shows a toast.
				String str = intent.getStringExtra("执行场景");
				if (str != null && str.equals("失败")) {
					// 重新刷表
					Message msg = handler.obtainMessage();
					msg.what = 1;
					msg.sendToTarget();
				} else if (str != null && str.equals("成功")) {
					Toast.makeText(MainActivity.this, "场景执行成功", Toast.LENGTH_SHORT).show();
				}

			}
		}
	}
	MyProgressDialog_foraotologin mdialog;
	/**
	 * 显示自动连接对话框
	 */
	int count_timeout=0;
	/**
	 * The dialog is created once and rearmed with setTimeOut afterwards, and both listeners act
	 * the same. First timeout (count_timeout 0): switch to the other login mode, count to 1 and
	 * show the dialog again, which re-enters here and takes the else branch. Second timeout: open
	 * APListActivity, stop the socket, send "base.close" and reset the count. So local, then
	 * remote, then gateway list, or remote first.
	 */
	private void showdialog_foraotologin(int timeout,String msg){
		if(mdialog==null){
			
			mdialog = MyProgressDialog_foraotologin.createProgressDialog(MainActivity.this, timeout, new MyProgressDialog_foraotologin.OnTimeOutListener() {
				
				@Override
				public void onTimeOut(ProgressDialog dialog) {
					
					// Cleared on every timeout before either branch, so a late reply is not
					// handled as the pending request.
					myapp.msg_case=-1;
					//再次超时则跳转到网关列表
					if(count_timeout>=1){
						if (mdialog != null && mdialog.isShowing()) {
							mdialog.dismiss();
						}
						Intent it=new Intent(MainActivity.this,APListActivity.class);
						startActivity(it);
						
						myapp.stopSocket();
						//发送关闭广播
						Intent intent=new Intent("base.close");
						sendBroadcast(intent);
						count_timeout=0;
					}else{
						
						//如果是公网登录，那么跳转成为本地登录
						if(isaotologin_longrange){
							//连接本地
							isaotologin_longrange=false;
							searchAPThread();
						}else{
							isaotologin_longrange=true;
							//如果是本地登录，那么跳转会公网登录
							// 启动公网连接
							HashMap<String, String> msgmap = myapp.getserverwgmsg();
							String wgname = msgmap.get("id");
							String password_login = msgmap.get("pwd");
							// 需要发送的消息
							int head = 10101010;
							byte[] head_bytes = Message2byteUtil.intToBytes2(head);
							// msg=head+code+wgname_length+wgname+password_length+password+uuid_length+uuid;
							int code = 20000;
							byte[] code_byetes = Message2byteUtil.intToBytes2(code);
							byte[] wgname_bytes = wgname.getBytes();
							short length_wgid = (short) wgname_bytes.length;
							byte[] length_wgid_bytes = Message2byteUtil
									.shortTobyte2(length_wgid);
							// 登陆密码的bytes，对密码进行MD5加密
							byte[] password_login_bytes = MD5Util.MD5(password_login).getBytes();
							short length_wgpass = (short) password_login_bytes.length;
							byte[] length_wgpass_bytes = Message2byteUtil
									.shortTobyte2(length_wgpass);
							// uuid的bytes
							byte[] uuid_bytes = myapp.uuid.getBytes();
							short uuid_length = (short) uuid_bytes.length;
							byte[] uuid_length_bytes = Message2byteUtil
									.shortTobyte2(uuid_length);
							// 获得登陆消息
							byte[] msg = getLogin_sendmsg(head_bytes, code_byetes,
									length_wgid, length_wgid_bytes, wgname_bytes,
									length_wgpass, length_wgpass_bytes, password_login_bytes,
									uuid_length, uuid_length_bytes, uuid_bytes);
							// 设置一下
							myapp.ISGETLIST_FROM_ACTIVITY = true;
							// 使用线程进行连接
							myapp.Login_and_connect(msg, wgname, myapp.AOTOSERVER_MSG_LOGIN);
						}
						
						count_timeout++;
						// Recursion only rearms the existing dialog, so the listener set here
						// replaces this one.
						showdialog_foraotologin(10000,getResources().getString(R.string.title_dialog));
					}
				}
			});
		}else{
			if(mdialog!=null&&mdialog.isShowing()){
				mdialog.dismiss();
			}
			mdialog.setTimeOut(timeout, new MyProgressDialog_foraotologin.OnTimeOutListener() {
				
				@Override
				public void onTimeOut(ProgressDialog dialog) {
					myapp.msg_case=-1;
					//再次超时则跳转到网关列表
					if(count_timeout>=1){
						dialog.dismiss();
						Intent it=new Intent(MainActivity.this,APListActivity.class);
						startActivity(it);
						
						myapp.stopSocket();
						//发送关闭广播
						Intent intent=new Intent("base.close");
						sendBroadcast(intent);
						count_timeout=0;
					}else{
						
						//如果是公网登录，那么跳转成为本地登录
						if(isaotologin_longrange){
							//连接本地
							isaotologin_longrange=false;
							searchAPThread();
						}else{
							isaotologin_longrange=true;
							//如果是本地登录，那么跳转会公网登录
							// 启动公网连接
							HashMap<String, String> msgmap = myapp.getserverwgmsg();
							String wgname = msgmap.get("id");
							String password_login = msgmap.get("pwd");
							// 需要发送的消息
							int head = 10101010;
							byte[] head_bytes = Message2byteUtil.intToBytes2(head);
							// msg=head+code+wgname_length+wgname+password_length+password+uuid_length+uuid;
							int code = 20000;
							byte[] code_byetes = Message2byteUtil.intToBytes2(code);
							byte[] wgname_bytes = wgname.getBytes();
							short length_wgid = (short) wgname_bytes.length;
							byte[] length_wgid_bytes = Message2byteUtil
									.shortTobyte2(length_wgid);
							// 登陆密码的bytes，对密码进行MD5加密
							byte[] password_login_bytes = MD5Util.MD5(password_login).getBytes();
							short length_wgpass = (short) password_login_bytes.length;
							byte[] length_wgpass_bytes = Message2byteUtil
									.shortTobyte2(length_wgpass);
							// uuid的bytes
							byte[] uuid_bytes = myapp.uuid.getBytes();
							short uuid_length = (short) uuid_bytes.length;
							byte[] uuid_length_bytes = Message2byteUtil
									.shortTobyte2(uuid_length);
							// 获得登陆消息
							byte[] msg = getLogin_sendmsg(head_bytes, code_byetes,
									length_wgid, length_wgid_bytes, wgname_bytes,
									length_wgpass, length_wgpass_bytes, password_login_bytes,
									uuid_length, uuid_length_bytes, uuid_bytes);
							// 设置一下
							myapp.ISGETLIST_FROM_ACTIVITY = true;
							// 使用线程进行连接
							myapp.Login_and_connect(msg, wgname, myapp.AOTOSERVER_MSG_LOGIN);
						}
						
						count_timeout++;
						showdialog_foraotologin(10000,getResources().getString(R.string.title_dialog));
					}
				}
			});
		}
		// Not cancelable: the wait ends only by timeout, by GETLIST_SUCCESS or by onStop
		// dismissing it.
		mdialog.setMessage(msg);
		mdialog.setCancelable(false);
		mdialog.setCanceledOnTouchOutside(false);
		mdialog.show();
	}
	/**
	 * Layout: 2-byte total length, 4-byte head, 4-byte code, then the gateway name, password and
	 * uuid, each after a 2-byte length. The 12 is 2 + 4 + 4 + 2 (total, head, code, name length).
	 * Example: a 4-byte name, 32-byte password and 4-byte uuid give 4 + 12 + 2 + 32 + 2 + 4 = 56,
	 * written into the first two bytes. Each short length must equal its array's length, since the
	 * copy loops run by it.
	 */
	private byte[] getLogin_sendmsg(byte[] head_bytes, byte[] code_bytes,
			short length_wgid, byte[] length_wgid_bytes, byte[] wgname_bytes,
			short length_wgpass, byte[] length_wgpass_bytes, byte[] password_login_bytes,
			short uuid_length, byte[] uuid_length_bytes, byte[] uuid_bytes) {
		// 总长度
		int msg_length = wgname_bytes.length + 12 + 2
				+ password_login_bytes.length + 2 + uuid_bytes.length;
		byte[] msg = new byte[msg_length];
		int i = 0;
		// 全部长度
		short alllength = (short) msg_length;
		Log.i("全部长度", String.valueOf(msg_length));
		byte[] allength_bytes = Message2byteUtil.shortTobyte2(alllength);
		msg[0] = allength_bytes[0];
		msg[1] = allength_bytes[1];
		i += 2;
		// 包头
		for (int j = 2; j < 6; j++) {
			msg[i] = head_bytes[j - 2];
			i++;
		}
		// 操作id
		for (int j = 6; j < 10; j++) {
			msg[i] = code_bytes[j - 6];
			i++;
		}
		// wgname_length
		msg[i] = length_wgid_bytes[0];
		i++;
		msg[i] = length_wgid_bytes[1];
		i++;
		// wgname
		for (int j = i; j < i + length_wgid; j++) {
			msg[j] = wgname_bytes[j - i];
		}
		// The name loop does not advance i, so it is moved past the name here; the same follows
		// for the password.
		i = i + length_wgid;
		// 密码长度
		msg[i] = length_wgpass_bytes[0];
		i++;
		msg[i] = length_wgpass_bytes[1];
		i++;
		// 密码
		for (int j = i; j < i + length_wgpass; j++) {
			msg[j] = password_login_bytes[j - i];
		}
		i = i + length_wgpass;
		// uuid长度
		msg[i] = uuid_length_bytes[0];
		i++;
		msg[i] = uuid_length_bytes[1];
		i++;
		// uuid
		for (int j = i; j < i + uuid_length; j++) {
			msg[j] = uuid_bytes[j - i];
		}

		// The finished frame is logged in hex before it is returned.
		Log.i("登陆消息", "发送登陆消息=" + CommonUtil.bytesToHexString(msg));

		return msg;
	}
}
