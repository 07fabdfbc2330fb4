package com.ixvemex;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.ixvemex.activity.APListActivity;
import com.ixvemex.activity.MainActivity;
import com.ixvemex.model.ActivityManagerModel;
import com.ixvemex.model.AlarmLogItem;
import com.ixvemex.model.EventItem;
import com.ixvemex.model.LampItem;
import com.ixvemex.model.OnekeysafeItem;
import com.ixvemex.model.RoomItem;
import com.ixvemex.model.SceneItem;
import com.ixvemex.model.SecurityItem;
import com.ixvemex.model.TimerItem;
import com.ixvemex.util.CommonUtil;
import com.ixvemex.util.DataSPUtil;
import com.ixvemex.util.Message2byteUtil;
import com.ixvemex.util.SocThread;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every field is public and mutable, so activities reach the shared state through the static app
 * reference. Nothing here takes a lock. The Handlers below are created while the Application is
 * built, so their handleMessage calls run on the main looper.
 */
public class MyApplication extends Application {

	/**
	 * Assigned as the first step of onCreate; anything that reads it before the Application is
	 * created sees null.
	 */
	public static MyApplication app;
	/**
	 * Host of the socket most recently opened by startSocket or startSocket_toServer. It is
	 * static, so it is shared across every instance reference.
	 */
	public static String connectIp;
	public static byte myaddress;
	/**
	 * Idle counter that this class only ever sets to 0: on a heartbeat marker, or when a login or
	 * list reply is accepted. No method here increases it.
	 */
	public int keepalive = 0;

	public LampItem controllamp;
	public SecurityItem controllse;
	/**
	 * Suffix of the table-version preferences file and key of the stored alarm log, so each
	 * controller keeps its own versions and log. When it is null, the bare file name is used.
	 */
	public String controller_id;
	public String controller_ip;
	/**
	 * Two hex characters each, copied from the table markers by the parsers. They are read base 16
	 * only when a list reply is accepted, so "0a" becomes version 10.
	 */
	public String cache_tv1, cache_tv2, cache_tv3, cache_tv4, cache_tv5;
	/**
	 * Alarm log with the newest entry first, because add_alarmlog inserts at the head; getarrlog
	 * replaces the whole list.
	 */
	public LinkedList<AlarmLogItem> logs = new LinkedList<AlarmLogItem>();
	/**
	 * Live lists the screens read. The list handlers replace these references outright instead of
	 * editing them, so a caller that kept an earlier list does not see later replacements.
	 */
	public ArrayList<LampItem> arrli = new ArrayList<LampItem>();
	public ArrayList<RoomItem> arrri = new ArrayList<RoomItem>();
	public ArrayList<SceneItem> arrsi = new ArrayList<SceneItem>();
	public ArrayList<SecurityItem> arrse = new ArrayList<SecurityItem>();
	public ArrayList<EventItem> arrei = new ArrayList<EventItem>();
	public ArrayList<OnekeysafeItem> arroi = new ArrayList<OnekeysafeItem>();
	/**
	 * Timer list, replaced only when parseTimerList accepts a whole reply.
	 */
	public ArrayList<TimerItem> arrti = new ArrayList<TimerItem>();
	/**
	 * Staging lists that the parsers fill. They become live only when a list handler swaps them in
	 * after a successful parse. That swap sets the room and lamp staging lists to null and resets
	 * the other three to fresh empty lists.
	 */
	public ArrayList<OnekeysafeItem> cache_arroi = new ArrayList<OnekeysafeItem>();
	public ArrayList<LampItem> cache_arrli = new ArrayList<LampItem>();
	public ArrayList<RoomItem> cache_arrri = new ArrayList<RoomItem>();
	public ArrayList<SecurityItem> cache_arrse = new ArrayList<SecurityItem>();
	public ArrayList<EventItem> cache_arrei = new ArrayList<EventItem>();

	/**
	 * Both serve as msg_case values and as case labels in receivehandler_for_server. They can be
	 * case labels because they are final and have constant initializers.
	 */
	public final int SERVER_MSG_LOGIN = 100;
	public final int AOTOSERVER_MSG_LOGIN = -100;

	/**
	 * Default session key until an eight-byte relay login reply supplies one from its bytes 4 to
	 * 7. It is written into every relay frame.
	 */
	public int sessionkey = 383838;
	/**
	 * Gateway name. Its bytes follow a length field hard-coded to 8 in relay frames.
	 * Login_and_connect sets it, and a rejected login clears it to an empty string.
	 */
	public String current_wgid = "defaultw";

	/**
	 * Table versions echoed to the controller in each list request, one byte each. Only the low
	 * eight bits are sent, so 300 goes out as 44.
	 */
	public int tv1, tv2, tv3, tv4, tv5;
	public DataSPUtil dsu;
	/**
	 * Pending-request code. -1 means idle; any other value names the request whose reply the next
	 * received frame is read as. Callers set it before sending, and most handler cases put it back
	 * to -1 once they have used a reply.
	 */
	public int msg_case = -1;
	/**
	 * These codes must equal the literal case labels in both receive handlers (1, 1000, 2000 and
	 * so on up to 17000). Changing a value here without changing the matching label routes the
	 * reply to the default branch, where it is ignored.
	 */
	public int MSG_GETLIST = 1;
	public int MSG_FIRSTLOGIN = 1000;
	public int MSG_ROOM_HANDLE = 2000;
	public int MSG_LAMP_HANDLE = 3000;
	public int MSG_DIVICE_HANDLE = 4000;
	public int MSG_ACTIVITY_DIVICE_HANDLE = 5000;
	public int MSG_SCENE_EIDIT_HANDLE = 6000;
	public int MSG_SCENE_EXCUTE_HANDLE = 7000;
	public int MSG_CHANGE_WGPWD = 8000;
	public int LONG_RANGE_CONTROL_DISSCONNECT = 9000;
	public int MSG_DEVICE_LEARN = 10000;
	public int MSG_ADD_EVENT = 11000;
	public int MSG_DELETE_EVENT = 12000;
	public int MSG_ONEKEYSAFE = 13000;
	public int MSG_GETTIMERLIST = 14000;
	/**
	 * Chooses the broadcast sent after a list parse. True sends the GETLIST_SUCCESS action to an
	 * activity that asked for the list; false sends the aplistactivity local or long-range action
	 * instead.
	 */
	public boolean ISGETLIST_FROM_ACTIVITY = false;
	public String ACTION_GETLIST_FINISH_BROADCAST = "com.IXVEMEX.MyApplication.GETLIST_FINISH";
	public int MSG_TIMERHANDLE = 15000;
	public int MSG_TIMERDELETE = 16000;
	public int MSG_LOGSWICHER = 17000;

	/**
	 * isConnect marks a completed login. isConnectTimeOut is set to true when a request is built
	 * and cleared only when a login or list reply is handled. isLong_range_control selects relay
	 * framing in getList.
	 */
	public boolean isConnect = false;
	public boolean isConnectTimeOut = true;
	public boolean isLong_range_control = false;
	/**
	 * The single socket worker. stopSocket closes it and sets it to null, and sendSocket treats
	 * null as a lost connection.
	 */
	public SocThread socketThread;

	public boolean isSendmsg = false;
	/**
	 * Hex text of the list-reply chunks received before the terminator chunk. It is cleared as
	 * soon as the terminator arrives, whether or not the parse then succeeds.
	 */
	public String connectmsg = "";
	/**
	 * Room icons indexed by room type. The order is not the numeric order of the drawable names:
	 * index 2 shows roomicon4 and index 3 shows roomicon3.
	 */
	public final int[] arrroomicon = new int[] { R.drawable.roomicon1,
			R.drawable.roomicon2, R.drawable.roomicon4, R.drawable.roomicon3,
			R.drawable.roomicon5 };

	public final int[] arrsceneicon = new int[] { R.drawable.scene_icon_1,
			R.drawable.scene_icon_3, R.drawable.scene_icon_2,
			R.drawable.scene_icon_4, R.drawable.scene_icon_7,
			R.drawable.scene_icon_8, R.drawable.scene_icon_5,
			R.drawable.scene_icon_6 };

	/**
	 * The on and off lamp icons are parallel arrays of 15 entries, the same count as the names in
	 * arrlampname. The local types 0 to 14 that get_or_create_lampItem assigns therefore stay in
	 * range for both arrays.
	 */
	public final int[] arrlampiconon = new int[] { R.drawable.on_lamp1,
			R.drawable.on_lamp2, R.drawable.on_lamp3, R.drawable.on_lamp4,
			R.drawable.on_lamp5, R.drawable.on_lamp6, R.drawable.on_lamp7,
			R.drawable.on_lamp8, R.drawable.on_lamp9, R.drawable.on_lamp10,
			R.drawable.on_lamp11, R.drawable.on_lamp12, R.drawable.on_lamp13,
			R.drawable.on_lamp14, R.drawable.on_lamp15 };
	public final int[] arrlampiconoff = new int[] { R.drawable.off_lamp1,
			R.drawable.off_lamp2, R.drawable.off_lamp3, R.drawable.off_lamp4,
			R.drawable.off_lamp5, R.drawable.off_lamp6, R.drawable.off_lamp7,
			R.drawable.off_lamp8, R.drawable.off_lamp9, R.drawable.off_lamp10,
			R.drawable.off_lamp11, R.drawable.off_lamp12, R.drawable.off_lamp13,
			R.drawable.off_lamp14, R.drawable.off_lamp15 };
	/**
	 * Eight security icons, the same count as the eight names in securitylamps.
	 */
	public final int[] arrsecurityicon = new int[] { R.drawable.icon_hongwai,
			R.drawable.icon_rentiganying, R.drawable.icon_wuxianmenci,
			R.drawable.icon_jinjianniu, R.drawable.icon_yangantanceqi,
			R.drawable.icon_meiqitanceqi, R.drawable.icon_shuijin,
			R.drawable.icon_fengyutanceqi };
	/**
	 * Four groups of device names, one group for each of the four categories in lamptype.
	 */
	public final String[][] alllamps = new String[][] {
			new String[] { "电源", "电视", "空调", "背景音乐" },
			new String[] { "智能开关", "调光开关", "LED灯" },
			new String[] { "开合帘", "卷帘", "罗马帘", "推窗器" },
			new String[] { "声光报警器", "机械手", "电磁阀", "频闪灯" } };

	/**
	 * Seven weekday labels, Monday first.
	 */
	public final String[] week = new String[] { "一", "二", "三", "四", "五", "六",
			"日" };
	public final String[] arrlampname = new String[] { "电源", "调光开关", "智能开关",
			"空调", "LED灯", "电视", "开合帘", "卷帘", "背景音乐", "声光报警器", "机械手", "罗马帘",
			"推窗器", "电磁阀", "频闪灯" };

	public final String[] securitylamps = new String[] { "数字红外探测器",
			"人体感应探测器", "无线门磁", "紧急按钮", "烟感探测器", "煤气探测器", "水浸探测器",
			"风雨探测器" };
	public final String[] lamptype = new String[] { "家电", "灯光", "窗帘", "其他" };

	public final String[] arrscenename = new String[] { "娱乐", "会客", "用餐", "睡眠",
			"回家", "离开" };

	public final String[] arrroomname = new String[] { "主卧", "客卧", "客厅", "书房",
			"厨房", "浴室" };

	String TAG = "socket";
	/**
	 * Instance kept for callers; the code in this class calls CommonUtil statically.
	 */
	public CommonUtil comutil = new CommonUtil();

	/**
	 * Sets the static reference before anything else, then starts the push library and derives
	 * uuid from its registration id. getMyUUID needs jush_id assigned first. dsu is created last,
	 * so no earlier step in onCreate can use it.
	 */
	public void onCreate() {
		app = this;
		super.onCreate();
		JPushInterface.setDebugMode(false);
		// If the registration id read next is null or empty, getMyUUID falls back to the id saved
		// in the Jpush_id preferences.
		JPushInterface.init(this);
		jush_id = JPushInterface.getRegistrationID(this);
		uuid = getMyUUID();
		dsu = new DataSPUtil(this);
	}

	/**
	 * Reloads the lists from local storage rather than from the network. The list handlers call it
	 * when a reply carries the aa550101010102b103 marker. getarrli, getarrri and getarrsi assign
	 * their own fields; the other loaders only return a list, so their results are assigned here.
	 */
	public void getLocalData() {
		getarrli();
		getarrri();
		getarrsi();
		arrse = getarrse();
		arrei = getarrei();
		arroi = getarroi();
		logs = getarrlog();
		// Null results become empty lists for five of the lists; arrsi and logs keep whatever
		// storage returned.
		if (arrli == null)
			arrli = new ArrayList<LampItem>();
		if (arrri == null)
			arrri = new ArrayList<RoomItem>();
		if (arrse == null)
			arrse = new ArrayList<SecurityItem>();
		if (arrei == null)
			arrei = new ArrayList<EventItem>();
		if (arroi == null)
			arroi = new ArrayList<OnekeysafeItem>();
	}

	public String spname_lastlogintype = "lastlogintype";

	/**
	 * True when the last accepted login went through the relay and false for the LAN. It defaults
	 * to false before any login has been saved.
	 */
	public boolean getlastlogintype() {
		SharedPreferences sp = getSharedPreferences(spname_lastlogintype, 0);
		return sp.getBoolean("type", false);
	}

	public void setlastlogintype(boolean islongrange) {
		SharedPreferences sp = getSharedPreferences(spname_lastlogintype, 0);
		SharedPreferences.Editor ed = sp.edit();
		ed.putBoolean("type", islongrange);
		ed.commit();
	}

	private SharedPreferences sp_for_table_vervion;
	public String sp_name_for_table_version = "tablevervion";

	/**
	 * Loads the five table versions for the current controller into tv1 to tv5. The values are
	 * stored as decimal text, so they are read base 10 here, unlike the hex text that appears
	 * inside frames.
	 */
	public void getTableVersion() {
		if (sp_for_table_vervion != null)
			sp_for_table_vervion = null;
		String spname_fortableversion;
		// controller_id must be the same as when the versions were saved; otherwise a different
		// file is read and the defaults apply.
		if (controller_id != null)
			spname_fortableversion = sp_name_for_table_version + controller_id;
		else
			spname_fortableversion = sp_name_for_table_version;
		sp_for_table_vervion = getSharedPreferences(spname_fortableversion, 0);
		String stv1 = sp_for_table_vervion.getString("tv1", "");
		String stv2 = sp_for_table_vervion.getString("tv2", "");
		String stv3 = sp_for_table_vervion.getString("tv3", "");
		String stv4 = sp_for_table_vervion.getString("tv4", "");
		String stv5 = sp_for_table_vervion.getString("tv5", "");
		// If any one value is missing, all five reset together: with only tv3 absent, the versions
		// become 1, 2, 3, 4 and 5, not a mix of stored and default values.
		if (stv1.equals("") || stv2.equals("") || stv3.equals("")
				|| stv4.equals("") || stv5.equals("")) {
			tv1 = 1;
			tv2 = 2;
			tv3 = 3;
			tv4 = 4;
			tv5 = 5;
		} else {
			tv1 = Integer.parseInt(stv1);
			tv2 = Integer.parseInt(stv2);
			tv3 = Integer.parseInt(stv3);
			tv4 = Integer.parseInt(stv4);
			tv5 = Integer.parseInt(stv5);
		}
		Log.i("表版本号", tv1 + "," + tv2 + "," + tv3 + "," + tv4 + "," + tv5 + ",");

	}

	/**
	 * Writes the versions as decimal strings into the same per-controller file that
	 * getTableVersion reads. commit writes synchronously before returning.
	 */
	public void setTableVersion(int vr_1, int vr_2, int vr_3, int vr_4,
			int vr_5) {
		if (sp_for_table_vervion != null)
			sp_for_table_vervion = null;
		String spname_fortableversion;
		if (controller_id != null)
			spname_fortableversion = sp_name_for_table_version + controller_id;
		else
			spname_fortableversion = sp_name_for_table_version;
		sp_for_table_vervion = getSharedPreferences(spname_fortableversion, 0);
		SharedPreferences.Editor et = sp_for_table_vervion.edit();
		et.putString("tv1", String.valueOf(vr_1));
		et.putString("tv2", String.valueOf(vr_2));
		et.putString("tv3", String.valueOf(vr_3));
		et.putString("tv4", String.valueOf(vr_4));
		et.putString("tv5", String.valueOf(vr_5));
		et.commit();
	}

	/**
	 * Closes the socket first, then finishes the tracked activities, then ends the process with
	 * exit code 0.
	 */
	public void exitApp() {
		stopSocket();// 停止socket
		ActivityManagerModel.exitApp();
		System.exit(0);

	}

	/**
	 * Clears the old list in place before replacing it, so anyone still holding the previous
	 * LinkedList sees it empty. The new list comes from storage keyed by controller_id.
	 */
	public LinkedList<AlarmLogItem> getarrlog() {
		if (logs != null) {
			logs.clear();
		}
		DataSPUtil dspu = new DataSPUtil(this);
		logs = dspu.getarrLogfromsp(controller_id);
		return logs;
	}

	/**
	 * Same clear-then-replace pattern as getarrlog; the field and the return value are the same
	 * freshly loaded list.
	 */
	public ArrayList<LampItem> getarrli() {
		if (arrli != null) {
			arrli.clear();
		}
		DataSPUtil dspu = new DataSPUtil(this);
		arrli = dspu.getarrlifromsp();
		return arrli;
	}

	public ArrayList<SceneItem> getarrsi() {
		if (arrsi != null) {
			arrsi.clear();
		}
		DataSPUtil dspu = new DataSPUtil(this);
		arrsi = dspu.getarrsifromsp();
		return arrsi;
	}

	public ArrayList<RoomItem> getarrri() {
		if (arrri != null) {
			arrri.clear();
		}
		DataSPUtil dspu = new DataSPUtil(this);
		arrri = dspu.getarrrifromsp();
		return arrri;
	}

	/**
	 * Clears the current events but leaves the field pointing at the cleared list. The loaded list
	 * is installed only when the caller assigns the return value, as getLocalData does.
	 */
	public ArrayList<EventItem> getarrei() {
		if (arrei != null) {
			arrei.clear();
		}
		DataSPUtil dspu = new DataSPUtil(this);
		return dspu.getarreventfromsp();
	}

	public ArrayList<SecurityItem> getarrse() {
		if (arrse != null) {
			arrse.clear();
		}
		DataSPUtil dspu = new DataSPUtil(this);
		return dspu.getarrsefromsp();
	}

	public ArrayList<OnekeysafeItem> getarroi() {
		if (arroi != null) {
			arroi.clear();
		}
		DataSPUtil dspu = new DataSPUtil(this);
		return dspu.getarronekeysafefromsp();
	}

	/**
	 * Uses the deprecated Display.getWidth and returns the width of the default display in pixels.
	 */
	@SuppressWarnings("deprecation")
	public int getDisplayWidth() {
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		return wm.getDefaultDisplay().getWidth();
	}

	/**
	 * 得到一个可用的灯id
	 * 
	 * @param topid
	 * @return
	 */
	public int getoneid(String hasid, int topid) {
		// Finds the lowest id above topid that is neither in the comma list hasid nor any lamp's
		// strid. It joins all ids into one string and probes upward. Example: with hasid "5",
		// lamps 6 and 7 and topid 4, it tries 5, 6 and 7 in turn and returns 8. With an empty
		// hasid and no lamps, it returns topid + 1 without probing.
		String allid = hasid;
		int newid = topid + 1;
		for (int i = 0; i < arrli.size(); i++) {
			allid = allid + "," + arrli.get(i).getStrid();
		}
		if (allid.length() != 0) {
			// An empty hasid leaves a leading empty token after the split; that token never equals
			// a number, so it does not affect the probe.
			String[] strarrid = allid.split(",");
			List<String> tempList = Arrays.asList(strarrid);
			// The loop ends because the id list is finite; each probe is a linear contains over
			// the whole list.
			while (true) {

				if (tempList.contains(String.valueOf(newid))) {
					newid++;
				} else {
					break;
				}
			}
		}
		return newid;
	}

	/**
	 * 得到一个可用的事件
	 * 
	 * @param topid
	 * @return
	 */
	public int getoneid_forenentitem(String hasid, int topid) {
		// Same upward probe over event ids plus hasid. It returns 0 without probing when arrei is
		// null, and topid + 1 when the joined text is empty.
		String allid = hasid;
		int newid = topid + 1;
		if (arrei != null) {
			for (int i = 0; i < arrei.size(); i++) {
				allid = allid + "," + arrei.get(i).getId();
			}
			if (allid.length() == 0) {
				return newid;
			}
			String[] strarrid = allid.split(",");
			List<String> tempList = Arrays.asList(strarrid);
			while (true) {

				if (tempList.contains(String.valueOf(newid))) {
					newid++;
				} else {
					break;
				}
			}
			return newid;
		}
		return 0;

	}

	/**
	 * 得到一个可用的一键布防事件
	 * 
	 * @param topid
	 * @return
	 */
	public int getoneid_foronekeysafeitem(String hasid, int topid) {
		// Same upward probe over the one-key-arm ids plus hasid, with the same 0 result when arroi
		// is null.
		String allid = hasid;
		int newid = topid + 1;
		if (arroi != null) {
			for (int i = 0; i < arroi.size(); i++) {
				allid = allid + "," + arroi.get(i).getId();
			}
			if (allid.length() == 0) {
				return newid;
			}
			String[] strarrid = allid.split(",");
			List<String> tempList = Arrays.asList(strarrid);
			while (true) {

				if (tempList.contains(String.valueOf(newid))) {
					newid++;
				} else {
					break;
				}
			}
			return newid;
		}
		return 0;

	}

	/**
	 * 得到一个可用的安防设备id
	 * 
	 * @param topid
	 * @return
	 */
	public int getoneid_forsecurity(String hasid, int topid) {
		// Same upward probe over the security device ids plus hasid, with the same 0 result when
		// arrse is null.
		String allid = hasid;
		int newid = topid + 1;
		if (arrse != null) {
			for (int i = 0; i < arrse.size(); i++) {
				allid = allid + "," + arrse.get(i).getId();
			}
			if (allid.length() == 0) {
				return newid;
			}
			String[] strarrid = allid.split(",");
			List<String> tempList = Arrays.asList(strarrid);
			while (true) {

				if (tempList.contains(String.valueOf(newid))) {
					newid++;
				} else {
					break;
				}
			}
			return newid;
		}
		return 0;

	}

	/**
	 * 得到一个可用的房间id
	 * 
	 * @return
	 */
	public int getoneroomid() {
		// Smallest unused room id starting from 1, so gaps are reused: rooms 1, 2 and 4 give 3,
		// and no rooms gives 1.
		String allid = "";
		int newid = 1;
		for (int i = 0; i < arrri.size(); i++) {
			allid = allid + "," + arrri.get(i).getId();
		}
		if (allid.length() != 0) {
			String[] strarrid = allid.split(",");
			List<String> tempList = Arrays.asList(strarrid);
			while (true) {

				if (tempList.contains(String.valueOf(newid))) {
					newid++;
				} else {
					break;
				}
			}
		}
		return newid;
	}

	public void getlikearrlifromapp(ArrayList<LampItem> newsarrli) {
		// Fills the caller's list with the favourite lamps. The list is cleared first and receives
		// the same item objects as arrli, not copies.
		newsarrli.clear();
		if (arrli != null && arrli.size() > 0) {
			for (int i = 0; i < arrli.size(); i++) {
				if (arrli.get(i).isLike()) {
					newsarrli.add(arrli.get(i));
				}
			}
		}
	}

	public void getroomarrlifromapp(ArrayList<LampItem> newsarrli, int roomnum) {
		// roomnum is a position in arrri, not a room id. With roomnum 0 and arrri[0] holding id 3,
		// the lamps whose fromroom is 3 are chosen. A roomnum of -1 or one past the end leaves the
		// list empty.
		newsarrli.clear();
		if (roomnum != -1 && roomnum < arrri.size()) {
			RoomItem ri = arrri.get(roomnum);
			for (int i = 0; i < arrli.size(); i++) {
				if (arrli.get(i).getFromroom() == ri.getId()) {
					newsarrli.add(arrli.get(i));
				}
			}
		}
	}

	public void getallarrlifromapp(ArrayList<LampItem> newsarrli) {
		// Shares item objects with arrli. arrli must be non-null here, unlike the other filters,
		// which check for null.
		newsarrli.clear();
		newsarrli.addAll(arrli);
	}

	public void gettypearrlifromapp(ArrayList<LampItem> newsarrli, int tpye) {
		// tpye is compared with each lamp's getLamptype value. No match, or a null or empty arrli,
		// leaves the caller's list empty.
		newsarrli.clear();
		if (arrli != null && arrli.size() > 0) {
			for (int i = 0; i < arrli.size(); i++) {
				if (arrli.get(i).getLamptype() == tpye) {
					newsarrli.add(arrli.get(i));
				}
			}
		}
	}

	/**
	 * 创建socket
	 * 
	 * @param host
	 */
	public void startSocket(String host) {
		// Any existing worker is closed first, so the old socket is shut before the new one
		// starts. The LAN worker uses port 8266 and delivers frames to receivehandler.
		stopSocket();
		connectIp = host;
		socketThread = null;
		socketThread = new SocThread(receivehandler, sendhandler, this, host,
				8266);
		// Started only after connectIp and the handlers are in place, since the worker reports
		// through the handlers passed to it.
		socketThread.start();
		Log.i("connectIp", connectIp);
	}

	public void startSocket_toServer() {
		// Relay connection. The host comes from the ixvemex.relay system property, with a built-in
		// default; the port is 9999. Replies go to receivehandler_for_server, which expects relay
		// replies rather than LAN frames.
		stopSocket();
		String host = System.getProperty("ixvemex.relay", "relay.example");
		connectIp = host;
		if (socketThread != null) {
			socketThread.close();
			socketThread = null;
		}
		socketThread = new SocThread(receivehandler_for_server, sendhandler,
				this, host, 9999);
		socketThread.start();
		Log.i("connectIp", connectIp);
	}

	/**
	 * Parses a complete relay list reply, given as hex text, into the cache lists and cached
	 * versions. It returns true only when all eight table markers are found and every table it
	 * checks is made of whole records. Each marker is aa55, a two-digit table number, a
	 * two-character version and a run of f characters; marker start indexes bound the tables
	 * around them. Relay records are 32 hex characters shorter than the LAN records that
	 * Check_and_format reads, so every field offset here is 32 lower.
	 */
	protected boolean Check_and_format_for_longRange(String msg_av)
			throws UnsupportedEncodingException {
		Log.i("远程登陆", msg_av);
		boolean is_ok = true;
		// The relay handler checks this prefix before calling, and a reply without it is rejected
		// here as well.
		if (!msg_av.startsWith("aa5501")) {
			is_ok = false;
		} else {
			String reg_1 = "aa5501[a-z0-9]{2}ffffffffffffffffffffffffffffffffffffff";
			String reg_2 = "aa5502[a-z0-9]{2}ffffffffffffffffffffffffffffffffffffffffffff";
			String reg_3 = "aa5503[a-z0-9]{2}ffffffffffffffffffffffffffffffffffffffffffff";
			String reg_4 = "aa5504[a-z0-9]{2}ffffffffffffffffffffffffffffffffffffffffff";
			String reg_5 = "aa5505[a-z0-9]{2}ffffffffffffffffffffffffffff";
			String reg_6 = "aa5506[a-z0-9]{2}ffffffffffffffffffffffffffffffffffffffffffffffffffff";
			String reg_7 = "aa5507[a-z0-9]{2}ffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffff";
			String reg_8 = "aa5508[a-z0-9]{2}ffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffff";

			// Each marker is searched from the start of the text, so its first occurrence wins.
			// Marker 7 is looked up first here, unlike the LAN parser, but all eight must exist
			// before any table is read.
			Pattern p = Pattern.compile(reg_7);
			Matcher m = p.matcher(msg_av);
			if (!m.find()) {
				is_ok = false;
				Log.i("远程解析", "标记7未找到，is_ok=" + is_ok);
			} else {
				int index_7 = m.start();
				p = Pattern.compile(reg_1);
				m = p.matcher(msg_av);
				if (!m.find()) {
					is_ok = false;
					Log.i("远程解析", "标记1未找到，is_ok=" + is_ok);
				} else {
					int index_1 = m.start();
					p = Pattern.compile(reg_2);
					m = p.matcher(msg_av);
					if (!m.find()) {
						is_ok = false;
						Log.i("远程解析", "标记2未找到，is_ok=" + is_ok);
					} else {
						int index_2 = m.start();
						p = Pattern.compile(reg_3);
						m = p.matcher(msg_av);
						if (!m.find()) {
							is_ok = false;
							Log.i("远程解析", "标记3未找到，is_ok=" + is_ok);
						} else {
							int index_3 = m.start();
							p = Pattern.compile(reg_4);
							m = p.matcher(msg_av);
							if (!m.find()) {
								is_ok = false;
								Log.i("远程解析", "标记4未找到，is_ok=" + is_ok);
							} else {
								int index_4 = m.start();
								p = Pattern.compile(reg_5);
								m = p.matcher(msg_av);
								if (!m.find()) {
									is_ok = false;
									Log.i("远程解析", "标记5未找到，is_ok=" + is_ok);
								} else {
									int index_5 = m.start();
									p = Pattern.compile(reg_6);
									m = p.matcher(msg_av);
									if (!m.find()) {
										is_ok = false;
										Log.i("远程解析", "标记6未找到，is_ok=" + is_ok);
									} else {
										int index_6 = m.start();
										p = Pattern.compile(reg_8);
										m = p.matcher(msg_av);
										if (!m.find()) {
											is_ok = false;
											Log.i("解析", "标记8未找到，is_ok=" + is_ok);
										} else {
											int index_8 = m.start();
											Log.i("远程解析", "标记解析完毕isok=" + is_ok);

											// 各表版本号
											String cache_vr_1 = msg_av
													.substring(index_1 + 6,
															index_1 + 8);
											// Each version is the two characters right after the
											// six-character prefix: a marker aa550203ff... gives
											// "03" for table 2.
											String cache_vr_2 = msg_av
													.substring(index_2 + 6,
															index_2 + 8);
											String cache_vr_3 = msg_av
													.substring(index_3 + 6,
															index_3 + 8);
											String cache_vr_4 = msg_av
													.substring(index_4 + 6,
															index_4 + 8);
											String cache_vr_5 = msg_av
													.substring(index_5 + 6,
															index_5 + 8);
											// 解析数据
											String msg1 = msg_av.substring(0,
													index_1);
											// Table 1, the rooms, is all the text before marker 1.
											// No rooms together with version 00 is treated as a
											// first login: a fixed 21-byte frame, whose last two
											// bytes stay zero, is wrapped for the relay and sent
											// with msg_case set to MSG_FIRSTLOGIN. False is then
											// returned, so the caller swaps nothing in.
											if (msg1.length() == 0
													&& cache_vr_1.equals("00")) {
												// 首次登陆
												Toast.makeText(
														MyApplication.this,
														"远程第一次登陆",
														Toast.LENGTH_LONG)
														.show();
												byte[] msg = new byte[21];
												msg[0] = (byte) 0xaa;
												msg[1] = (byte) 0x55;
												msg[2] = 0x01;
												msg[3] = 0x01;
												msg[4] = 0x01;
												msg[5] = 0x01;
												msg[6] = 0x0e;
												msg[7] = (byte) 0xb3;
												msg[8] = 0x01;
												msg[9] = 0x00;
												msg[10] = 0x01;
												msg[11] = 0x62;
												msg[12] = 0x11;
												msg[13] = 0x76;
												msg[14] = (byte) 0x84;
												msg[15] = 0x62;
												msg[16] = 0x3f;
												msg[17] = (byte) 0x95;
												msg[18] = (byte) 0xf4;
												byte[] msgbytes = getSendMSG_forserver(msg);
												msg_case = MSG_FIRSTLOGIN;
												sendSocket(msgbytes);
												is_ok = false;
											} else if (msg1.length() == 0) {
												Toast.makeText(
														MyApplication.this,
														"房间数据异常",
														Toast.LENGTH_SHORT)
														.show();
												is_ok = false;
											} else {
												if (msg1.length() != 0) {
													// Rooms are 46-character records. 92 characters give
													// two rooms; 100 characters fail the whole parse
													// before any room is read.
													int length = ((msg1
															.length() / 46) * 46);
													if (!(length == msg1
															.length())) {
														return false;
													}
													ArrayList<RoomItem> newArrri = new ArrayList<RoomItem>();
													for (int i = 0; i < msg1
															.length() / 46; i++) {
														String oneItem_str = msg1
																.substring(
																		i * 46,
																		i * 46
																				+ 46);
														// One hex byte at characters 22 to 24 is the room
														// id. The name is the 10 bytes at 24 to 44, decoded
														// as UTF-16BE, so it holds at most five UTF-16
														// units.
														int roomNum = Integer
																.parseInt(
																		oneItem_str
																				.substring(
																						22,
																						24),
																		16);
														String roomName = null;
														roomName = new String(
																getrooName_bytes(
																		oneItem_str,
																		true),
																"UTF-16BE");
														RoomItem roomItem = get_or_create_roomItem(
																roomNum,
																roomName);
														newArrri.add(roomItem);
													}
													// This replaces the staging list, not the live one.
													// An early false return from a later table leaves
													// this replacement in place, but the handler then
													// swaps nothing in.
													cache_arrri = null;
													cache_arrri = newArrri;
													Log.i("远程解析", "列表1成功");
												}
												/**
												 * 列表2
												 */
												String msg2 = msg_av.substring(
														index_1 + 46, index_2);
												// Table 2 runs from 46 characters past marker 1's
												// start up to marker 2. An empty table still gets a
												// new empty list, because table 3 appends to
												// cache_arrli.
												if (msg2.length() == 0) {
													cache_arrli = null;
													cache_arrli = new ArrayList<LampItem>();
												}
												if (msg2.length() != 0) {
													int length = ((msg2
															.length() / 52) * 52);
													if (!(msg2.length() == length)) {
														return false;
													}
													ArrayList<LampItem> newArrli = new ArrayList<LampItem>();
													for (int i = 0; i < msg2
															.length() / 52; i++) {
														String oneItem_str = msg2
																.substring(
																		i * 52,
																		i * 52
																				+ 52);
														// Record layout in hex characters: remote id 22 to
														// 24, id 24 to 26, wire type 26 to 28, name 28 to
														// 48, room 48 to 50.
														int remoter_id = Integer
																.parseInt(
																		oneItem_str
																				.substring(
																						22,
																						24),
																		16);
														int id = Integer
																.parseInt(
																		oneItem_str
																				.substring(
																						24,
																						26),
																		16);
														int type = Integer
																.parseInt(
																		oneItem_str
																				.substring(
																						26,
																						28),
																		16);
														String device_name = new String(
																getname_bytes(oneItem_str
																		.substring(
																				28,
																				48)),
																"UTF-16BE");
														int frome_room = Integer
																.parseInt(
																		oneItem_str
																				.substring(
																						48,
																						50),
																		16);
														LampItem lampItem = get_or_create_lampItem(
																remoter_id, id,
																type,
																device_name,
																frome_room);
														newArrli.add(lampItem);
													}
													cache_arrli = null;
													cache_arrli = newArrli;
													Log.i("远程解析", "列表2成功");
												}
												/**
												 * 列表3
												 */
												String msg3 = msg_av.substring(
														index_2 + 52, index_3);
												// Table 3 is appended to cache_arrli, so it relies
												// on table 2 having set that list.
												if (msg3.length() != 0) {
													int length = ((msg3
															.length() / 52) * 52);
													// A length that is not a multiple of 52 skips table
													// 3 without failing the parse; the other tables
													// return false instead.
													if (msg3.length() == length) {

														if (!(msg3.length() == length)) {
															return false;
														}
														for (int i = 0; i < msg3
																.length() / 52; i++) {
															String oneItem_str = msg3
																	.substring(
																			i * 52,
																			i * 52
																					+ 52);
															int remoter_id = Integer
																	.parseInt(
																			oneItem_str
																					.substring(
																							22,
																							24),
																			16);
															int id = Integer
																	.parseInt(
																			oneItem_str
																					.substring(
																							24,
																							26),
																			16);
															int type = Integer
																	.parseInt(
																			oneItem_str
																					.substring(
																							26,
																							28),
																			16);
															String device_name = new String(
																	getname_bytes(oneItem_str
																			.substring(
																					28,
																					48)),
																	"UTF-16BE");
															int frome_room = Integer
																	.parseInt(
																			oneItem_str
																					.substring(
																							48,
																							50),
																			16);
															// Ids are shifted by wire type before storing: id 5
															// becomes 255 with type 2, 245 with type 3 and 265
															// with type 4; other types keep their id.
															if (type == 2) {
																id += 250;
															} else if (type == 3) {
																id += 240;
															} else if (type == 4) {
																id += 260;
															}
															LampItem lampItem = get_or_create_lampItem(
																	remoter_id, id,
																	type,
																	device_name,
																	frome_room);
															cache_arrli
																	.add(lampItem);
														}
														Log.i("远程解析", "列表3成功");
													}
												}
												/**
												 * 列表4
												 */
												String msg4 = msg_av.substring(
														index_3 + 52, index_4);
												// Table 4 adds per-lamp scene settings to lamps
												// already in cache_arrli. A record that names an
												// unknown id fails the whole parse.
												if (msg4.length() == 0) {

												}
												if (msg4.length() != 0) {
													int length1 = ((msg4
															.length() / 50) * 50);
													if (!(length1 == msg4
															.length())) {
														return false;
													}
													for (int i = 0; i < msg4
															.length() / 50; i++) {
														String oneItem_str = msg4
																.substring(
																		i * 50,
																		i * 50
																				+ 50);
														// The id is taken as sent, without the table 3
														// shift, and looked up among the staged lamps.
														int id = Integer
																.parseInt(
																		oneItem_str
																				.substring(
																						24,
																						26),
																		16);
														LampItem lampItem = find_Item_incacheArr(id);
														if (lampItem == null) {
															return false;
														}
														// Five two-character scene values sit four
														// characters apart, at 30, 34, 38, 42 and 46.
														int[] lampscene = getLampscene(
																oneItem_str
																		.substring(
																				30,
																				32),
																oneItem_str
																		.substring(
																				34,
																				36),
																oneItem_str
																		.substring(
																				38,
																				40),
																oneItem_str
																		.substring(
																				42,
																				44),
																oneItem_str
																		.substring(
																				46,
																				48));
														lampItem.setlapmsenceAll(lampscene);
													}
													Log.i("远程解析", "列表4成功");
												}
												/**
												 * 列表5
												 */
												String msg5 = msg_av.substring(
														index_4 + 50,
														msg_av.length() - 38);
												// Table 5 runs from 50 characters past marker 4 to
												// 38 characters before the end of the reply. It is
												// only logged, not stored.
												if (msg5.length() == 0) {

												}
												if (msg5.length() != 0) {
													Log.i("远程解析", "列表5解析成功");
												}
												/**
												 * 解析安防
												 */
												String msg6 = msg_av.substring(
														index_5 + 36, index_6);
												// Security records are 60 characters: id 22 to 24, a
												// six-character str_id kept as text at 24 to 30,
												// device type 30 to 32, name 32 to 52, then if_set,
												// room and event number, one byte each, at 52, 54
												// and 56.
												if (msg6.length() != 0) {
													int length2 = ((msg6
															.length() / 60) * 60);
													if (!(length2 == msg6
															.length())) {
														Log.i("远程解析",
																"表6解析错误");
														return false;
													}
													ArrayList<SecurityItem> newArrse = new ArrayList<SecurityItem>();
													for (int i = 0; i < msg6
															.length() / 60; i++) {
														String oneItem_str = msg6
																.substring(
																		i * 60,
																		i * 60
																				+ 60);
														Log.i("表6",
																oneItem_str
																		+ "==length="
																		+ oneItem_str
																				.length());
														SecurityItem si = new SecurityItem(
																this);
														int id = Integer
																.parseInt(
																		oneItem_str
																				.substring(
																						22,
																						24),
																		16);
														String str_id = oneItem_str
																.substring(
																		24, 30);
														int device_type = Integer
																.parseInt(
																		oneItem_str
																				.substring(
																						30,
																						32),
																		16);
														String device_name = new String(
																getname_bytes(oneItem_str
																		.substring(
																				32,
																				52)),
																"UTF-16BE");
														int if_set = Integer
																.parseInt(
																		oneItem_str
																				.substring(
																						52,
																						54),
																		16);
														int room_num = Integer
																.parseInt(
																		oneItem_str
																				.substring(
																						54,
																						56),
																		16);
														int event_num = Integer
																.parseInt(
																		oneItem_str
																				.substring(
																						56,
																						58),
																		16);
														si.setId(id);
														si.setStr_id(str_id);
														si.setDevice_type(device_type);
														si.setDevice_name(device_name);
														si.setIf_set(if_set);
														si.setFrom_room(room_num);
														si.setEvent_num(event_num);
														// The per-device logging switch is carried over from
														// the live item with the same id. When the live list
														// is null, every parsed device logs. An id not found
														// in the live list keeps the new item's default.
														if (arrse != null) {
															SecurityItem item = findseitembyid(id);
															if (item != null) {
																si.setIf_log(item
																		.getIf_log());
															}
														} else {
															si.setIf_log(true);
														}
														Log.i("安防设备",
																si.toString());
														newArrse.add(si);
													}
													Log.i("远程解析", "表6解析完毕");
													cache_arrse = null;
													cache_arrse = newArrse;
												}

												/**
												 * 列表7
												 */
												String msg7 = msg_av.substring(
														index_6 + 60, index_7);
												// Events are 174-character records: id 22 to 24,
												// name 24 to 44, and data from 44 up to but not
												// including the last two characters, which are
												// dropped.
												Log.i("表7",
														msg7 + "==length="
																+ msg7.length());
												if (msg7.length() != 0) {
													int length2 = ((msg7
															.length() / 174) * 174);
													if (!(length2 == msg7
															.length())) {
														Log.i("解析", "表7解析错误");
														return false;
													}
													ArrayList<EventItem> newArrei = new ArrayList<EventItem>();
													for (int i = 0; i < msg7
															.length() / 174; i++) {
														String oneItem_str = msg7
																.substring(
																		i * 174,
																		i * 174
																				+ 174);
														Log.i("表7",
																oneItem_str
																		+ "==length="
																		+ oneItem_str
																				.length());
														EventItem ei = new EventItem(
																this);
														int id = Integer
																.parseInt(
																		oneItem_str
																				.substring(
																						22,
																						24),
																		16);
														String event_name = new String(
																getname_bytes(oneItem_str
																		.substring(
																				24,
																				44)),
																"UTF-16BE");
														String data = oneItem_str
																.substring(
																		44,
																		oneItem_str
																				.length() - 2);
														ei.setData(data);
														ei.setdatamap(data);
														ei.setId(id);
														ei.setName(event_name);
														newArrei.add(ei);

														Log.i("事件列表",
																ei.toString());
													}
													Log.i("解析", "表7解析完毕");
													cache_arrei = null;
													cache_arrei = newArrei;
												}
												/**
												 * 列表8
												 */
												String msg8 = msg_av.substring(
														index_7 + 174, index_8);
												// Table 8 starts 174 characters past marker 7 and
												// uses the same record layout as table 7.
												Log.i("表8",
														msg8 + "==length="
																+ msg8.length());
												if (msg8.length() != 0) {
													int length2 = ((msg8
															.length() / 174) * 174);
													if (!(length2 == msg8
															.length())) {
														Log.i("解析", "表8解析错误");
														return false;
													}
													ArrayList<OnekeysafeItem> newArroi = new ArrayList<OnekeysafeItem>();
													for (int i = 0; i < msg8
															.length() / 174; i++) {
														String oneItem_str = msg8
																.substring(
																		i * 174,
																		i * 174
																				+ 174);
														Log.i("表8",
																oneItem_str
																		+ "==length="
																		+ oneItem_str
																				.length());
														OnekeysafeItem item = new OnekeysafeItem(
																this);
														int id = Integer
																.parseInt(
																		oneItem_str
																				.substring(
																						22,
																						24),
																		16);
														String name = new String(
																getname_bytes(oneItem_str
																		.substring(
																				24,
																				44)),
																"UTF-16BE");
														String data = oneItem_str
																.substring(
																		44,
																		oneItem_str
																				.length() - 2);
														item.setData(data);
														item.setdatamap(data);
														item.setId(id);
														item.setName(name);
														newArroi.add(item);
														Log.i("一键布防",
																item.toString());
													}
													Log.i("解析", "表8解析完毕");
													cache_arroi = null;
													cache_arroi = newArroi;
												}

												// 赋值表缓存版本号
												cache_tv1 = cache_vr_1;
												// The cached versions are set only after every table
												// has passed; the handler parses them base 16 when
												// it swaps the lists in.
												cache_tv2 = cache_vr_2;
												cache_tv3 = cache_vr_3;
												cache_tv4 = cache_vr_4;
												cache_tv5 = cache_vr_5;
												// 小灯是否喜欢过滤
												if (dsu.getarrlifromsp() != null
														&& dsu.getarrlifromsp()
																.size() > 0) {
													// Parsed lamps start with like set to false, so the
													// flag is copied from the lamps saved on this phone,
													// matched by id. Each getarrlifromsp call reloads
													// from storage.
													if (cache_arrli != null
															&& cache_arrli
																	.size() > 0) {
														ArrayList<LampItem> local = dsu
																.getarrlifromsp();
														for (int i = 0; i < cache_arrli
																.size(); i++) {
															LampItem cache = cache_arrli
																	.get(i);
															LampItem item = findLamp_inlocal(
																	local,
																	cache.getId());
															if (item != null) {
																cache.setLike(item
																		.isLike());
															}
														}
													}
												}
												Log.i("远程解析", "全部解析成功");
											}
										}
									}
								}
							}
						}
					}
				}

			}
		}
		return is_ok;
	}

	/**
	 * Turns five two-character scene values into ints. "ff" keeps the default 2; anything else is
	 * read base 10, so "01" gives 1, while a value such as "0a" throws NumberFormatException,
	 * which the list handlers catch.
	 */
	private int[] getLampscene(String sce1, String sce2, String sce3,
			String sce4, String sce5) {
		int[] lampscene = new int[] { 2, 2, 2, 2, 2 };
		if (!sce1.equals("ff")) {
			lampscene[0] = Integer.parseInt(sce1);
		}
		if (!sce2.equals("ff")) {
			lampscene[1] = Integer.parseInt(sce2);
		}
		if (!sce3.equals("ff")) {
			lampscene[2] = Integer.parseInt(sce3);
		}
		if (!sce4.equals("ff")) {
			lampscene[3] = Integer.parseInt(sce4);
		}
		if (!sce5.equals("ff")) {
			lampscene[4] = Integer.parseInt(sce5);
		}
		return lampscene;
	}

	/**
	 * Linear scan that keeps the last match, so when ids repeat the later item is returned. It
	 * returns null when arrei is null or nothing matches.
	 */
	public EventItem find_eventitembyid(int id) {
		EventItem item = null;
		if (arrei != null) {
			for (int i = 0; i < arrei.size(); i++) {
				if (id == arrei.get(i).getId()) {
					item = arrei.get(i);
				}
			}
			return item;
		}
		return item;
	}

	/**
	 * Searches the staging list, which must be non-null. Table 2 sets it in both parsers before
	 * table 4 runs.
	 */
	private LampItem find_Item_incacheArr(int id) {
		LampItem lampItem = null;
		for (int i = 0; i < cache_arrli.size(); i++) {
			if (id == cache_arrli.get(i).getId()) {
				lampItem = cache_arrli.get(i);
			}
		}
		return lampItem;
	}

	/**
	 * Always builds a new LampItem from the parsed fields; nothing is looked up in arrli. Wire
	 * type codes map to local type indexes, for example 101 to 2 and 221 to 9; a code not listed
	 * leaves setType uncalled. Favourite is false, and strid is the decimal id, so id 255 gives
	 * "255".
	 */
	private LampItem get_or_create_lampItem(int remoter_id, int id, int type,
			String device_name, int frome_room) {
		LampItem lampItem = new LampItem(MyApplication.this);
		lampItem.setRemoter_id(remoter_id);
		lampItem.setName(device_name);
		lampItem.setFromroom(frome_room);
		lampItem.setLike(false);
		if (type == 1) {
			lampItem.setType(MyApplication.this, 0);
		} else if (type == 101) {
			lampItem.setType(MyApplication.this, 2);
		} else if (type == 102) {
			lampItem.setType(MyApplication.this, 1);
		} else if (type == 103) {
			lampItem.setType(MyApplication.this, 4);
		} else if (type == 201) {
			lampItem.setType(MyApplication.this, 6);
		} else if (type == 202) {
			lampItem.setType(MyApplication.this, 7);
		} else if (type == 2) {
			lampItem.setType(MyApplication.this, 5);
		} else if (type == 3) {
			lampItem.setType(MyApplication.this, 3);
		} else if (type == 4) {
			lampItem.setType(MyApplication.this, 8);
		} else if (type == 204) {
			lampItem.setType(MyApplication.this, 12);
		} else if (type == 203) {
			lampItem.setType(MyApplication.this, 11);
		} else if (type == 221) {
			lampItem.setType(MyApplication.this, 9);
		} else if (type == 222) {
			lampItem.setType(MyApplication.this, 10);
		} else if (type == 223) {
			lampItem.setType(MyApplication.this, 13);
		} else if (type == 224) {
			lampItem.setType(MyApplication.this, 14);
		}
		lampItem.setId(id);
		lampItem.setStrid(String.valueOf(id));
		lampItem.setLike(false);
		return lampItem;
	}

	/**
	 * Ten bytes from exactly 20 hex characters. The cast keeps the low eight bits, so "ff" becomes
	 * -1. A shorter string throws StringIndexOutOfBoundsException.
	 */
	private byte[] getname_bytes(String res) {
		return new byte[] {
				(byte) Integer.parseInt(res.substring(0, 2), 16),
				(byte) Integer.parseInt(res.substring(2, 4), 16),
				(byte) Integer.parseInt(res.substring(4, 6), 16),
				(byte) Integer.parseInt(res.substring(6, 8), 16),
				(byte) Integer.parseInt(res.substring(8, 10), 16),
				(byte) Integer.parseInt(res.substring(10, 12), 16),
				(byte) Integer.parseInt(res.substring(12, 14), 16),
				(byte) Integer.parseInt(res.substring(14, 16), 16),
				(byte) Integer.parseInt(res.substring(16, 18), 16),
				(byte) Integer.parseInt(res.substring(18, 20), 16) };
	}

	/**
	 * Builds a new room with type 0; the loop below then copies the type from the last known room
	 * with the same id.
	 */
	private RoomItem get_or_create_roomItem(int roomNum, String roomName) {
		RoomItem roomItem = new RoomItem(MyApplication.this);
		roomItem.setRoomName(roomName);
		roomItem.setRoomType(0);
		// the gateway keeps no icon: a room already known keeps the one chosen on this phone
		for (int i = 0; i < arrri.size(); i++) {
			if (arrri.get(i).getId() == roomNum) {
				roomItem.setRoomType(arrri.get(i).getRoomType());
			}
		}
		roomItem.setId(roomNum);
		return roomItem;
	}

	/**
	 * The name sits 32 characters later in a LAN record (56 to 76) than in a relay record (24 to
	 * 44), matching the 32-character difference in record sizes.
	 */
	public byte[] getrooName_bytes(String res, boolean isLongRange) {
		String allname_str;
		if (!isLongRange) {
			allname_str = res.substring(56, 76);
		} else {
			allname_str = res.substring(24, 44);
		}
		return new byte[] {
				(byte) Integer.parseInt(allname_str.substring(0, 2), 16),
				(byte) Integer.parseInt(allname_str.substring(2, 4), 16),
				(byte) Integer.parseInt(allname_str.substring(4, 6), 16),
				(byte) Integer.parseInt(allname_str.substring(6, 8), 16),
				(byte) Integer.parseInt(allname_str.substring(8, 10), 16),
				(byte) Integer.parseInt(allname_str.substring(10, 12), 16),
				(byte) Integer.parseInt(allname_str.substring(12, 14), 16),
				(byte) Integer.parseInt(allname_str.substring(14, 16), 16),
				(byte) Integer.parseInt(allname_str.substring(16, 18), 16),
				(byte) Integer.parseInt(allname_str.substring(18, 20), 16) };
	}

	/**
	 * 关闭socket
	 */
	public void stopSocket() {

		// Closes and drops the worker; with no worker it does nothing.
		if (socketThread != null) {
			socketThread.close();
			socketThread = null;
		}
	}

	/**
	 * 发送socket
	 */
	public void sendSocket(byte[] msg) {
		// With no worker the frame is dropped. The user is told the network is gone, isConnect is
		// cleared, BaseActivity receivers get type false, and the AP list screen is opened when
		// the local main activity is tracked.
		if (socketThread != null) {
			socketThread.sendMsg(msg);
		} else {
			Toast.makeText(this, "网络已断开请重新连接", Toast.LENGTH_SHORT).show();
			isConnect = false;
			Intent intent_disconnect = new Intent(
					"com.ixvemex.activity.BaseActivity");
			intent_disconnect.putExtra("type", false);
			sendBroadcast(intent_disconnect);
			if (ActivityManagerModel.getMianac_local() != null) {
				Intent intent = new Intent(
						ActivityManagerModel.getMianac_local(),
						APListActivity.class);
				startActivity(intent);
			}
		}

	}

	public void sendMsgForLightOrDelay(byte[] msg) {
		// Needs a live worker: there is no null check here, so it can only be called after a
		// socket has been started.
		socketThread.sendMsgForLightOrDelay(msg);
	}

	public byte[] getMacBytes() {
		// Reads the Wi-Fi MAC address and parses each colon-separated pair base 16 into one of six
		// bytes.
		WifiManager wifi = (WifiManager) getSystemService(WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		String mac = info.getMacAddress();
		byte[] macBytes = new byte[6];
		String[] strArr = mac.split(":");
		for (int i = 0; i < strArr.length; i++) {
			macBytes[i] = (byte) Integer.parseInt(strArr[i], 16);
		}
		return macBytes;
	}

	/**
	 * 发送结果回调
	 */
	Handler sendhandler = new Handler() {
		// Send results only go to the log: what equal to 1 is logged as success, anything else as
		// failure.
		@Override
		public void handleMessage(Message msg) {
			try {
				if (msg.what == 1) {
					Log.i(TAG, "se");
				} else {
					Log.i(TAG, "fa");
				}
			} catch (Exception ee) {
				ee.printStackTrace();
			}

		}
	};
	/**
	 * 传输线程回调
	 */
	public Handler receivehandler = new Handler() {
		// Handles every frame from the LAN worker. While idle it first looks for heartbeat and
		// alarm frames; otherwise msg_case picks which request the frame answers.
		public void handleMessage(Message msg) {
			byte[] received = (byte[]) msg.obj;
			String all = CommonUtil.bytesToHexString(received);
			if (all != null)
				Log.i("收到的数据", "收到了所有" + all);
			// Only idle frames are checked for alarms. While a request is pending, an alarm frame
			// goes to the switch as if it were the reply.
			if (msg_case == -1) {
				if (all.contains("a933")) {
					keepalive = 0;
				}
				// An alarm frame contains the alarm marker and is a whole number of 84-character
				// records. 168 characters are two alarms, each with the device id at 48 to 50 and
				// its name at 58 to 78.
				if (all.contains("aa550101010113c2")
						&& all.length() / 84 * 84 == all.length()) {
					for (int i = 0; i < all.length() / 84; i++) {
						String name = all.substring(i * 84 + 58, i * 84 + 78);
						int id = Integer.parseInt(
								all.substring(i * 84 + 48, i * 84 + 50), 16);
						SecurityItem item = findseitembyid(id);
						try {
							String device_name = new String(
									getname_bytes(name), "UTF-16BE");
							// One new log entry per alarm, stamped with the time of receipt in
							// milliseconds.
							final AlarmLogItem log = new AlarmLogItem();
							log.setDeviceName(device_name);
							log.setId(id);
							log.setAlarmtime(System.currentTimeMillis());
							// In the foreground, one shared dialog is built on the first alarm and
							// only its message changes afterwards. It is shown as a system alert
							// window since it is built from the Application context rather than an
							// activity.
							if (isAppOnForeground()) {
								if (dialog == null) {
									dialog = new AlertDialog.Builder(
											MyApplication.this)
											.setTitle("报警")
											.setMessage(
													"收到<" + device_name
															+ ">报警!")
											.setPositiveButton("确定", null)
											.create();
									dialog.getWindow().setType(
											WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
									// The log entry, dialog and notification all depend on the
									// device being known and having logging on; an unknown id
									// shows nothing.
									if (item != null && item.getIf_log()) {
										add_alarmlog(log);
										dsu.setarrLogfronsp(logs,
												controller_id);
										// updatelogs tells log screens to reload after the list
										// has been saved under controller_id.
										sendBroadcast(new Intent("updatelogs"));
										dialog.show();
										NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

										Notification notification = new Notification(
												R.drawable.ic_launcher,
												"家庭控制",
												System.currentTimeMillis());
										Intent intent = new Intent(
												Intent.ACTION_MAIN);
										intent.addCategory(Intent.CATEGORY_LAUNCHER);
										intent.setClass(MyApplication.this,
												MainActivity.class);
										notification.flags = Notification.FLAG_AUTO_CANCEL;
										// The device id is the PendingIntent request code, so
										// alarms from one device share one PendingIntent,
										// refreshed by FLAG_UPDATE_CURRENT. The random notify id
										// keeps each notification separate.
										PendingIntent contextIntent = PendingIntent
												.getActivity(
														MyApplication.this, id,
														intent,
														PendingIntent.FLAG_UPDATE_CURRENT);
										notification.setLatestEventInfo(
												getApplicationContext(),
												"收到<" + device_name + ">报警!",
												"", contextIntent);
										notification.defaults = Notification.DEFAULT_ALL;
										// 把可能一切东西更新到状态栏
										notificationManager.notify(new Random()
												.nextInt(), notification);
									}
								} else {
									dialog.setMessage("收到<" + device_name
											+ ">报警!");
									if (item != null && item.getIf_log()) {
										add_alarmlog(log);
										dsu.setarrLogfronsp(logs,
												controller_id);
										sendBroadcast(new Intent("updatelogs"));
										dialog.show();
										NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

										Notification notification = new Notification(
												R.drawable.ic_launcher,
												"家庭控制",
												System.currentTimeMillis());
										Intent intent = new Intent(
												Intent.ACTION_MAIN);
										intent.addCategory(Intent.CATEGORY_LAUNCHER);
										intent.setClass(MyApplication.this,
												MainActivity.class);
										notification.flags = Notification.FLAG_AUTO_CANCEL;
										PendingIntent contextIntent = PendingIntent
												.getActivity(
														MyApplication.this, id,
														intent,
														PendingIntent.FLAG_UPDATE_CURRENT);
										notification.setLatestEventInfo(
												getApplicationContext(),
												"收到<" + device_name + ">报警!",
												"", contextIntent);
										notification.defaults = Notification.DEFAULT_ALL;
										// 把可能一切东西更新到状态栏
										notificationManager.notify(new Random()
												.nextInt(), notification);
									}
								}
							} else {
								// In the background a notification is built for every alarm but
								// posted only when the device logs alarms.
								NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

								Notification notification = new Notification(
										R.drawable.ic_launcher, "家庭控制",
										System.currentTimeMillis());
								Intent intent = new Intent(Intent.ACTION_MAIN);
								intent.addCategory(Intent.CATEGORY_LAUNCHER);
								intent.setClass(MyApplication.this,
										MainActivity.class);
								notification.flags = Notification.FLAG_AUTO_CANCEL;
								PendingIntent contextIntent = PendingIntent
										.getActivity(
												MyApplication.this,
												id,
												intent,
												PendingIntent.FLAG_UPDATE_CURRENT);
								notification.setLatestEventInfo(
										getApplicationContext(), "收到<"
												+ device_name + ">报警!", "",
										contextIntent);
								notification.defaults = Notification.DEFAULT_ALL;
								if (item != null && item.getIf_log()) {
									add_alarmlog(log);
									dsu.setarrLogfronsp(logs, controller_id);
									sendBroadcast(new Intent("updatelogs"));
									// 把可能一切东西更新到状态栏
									notificationManager.notify(new Random()
											.nextInt(), notification);
								}
							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
					// Alarm frames stop here and never reach the request switch.
					return;
				}
			}
			switch (msg_case) {
			// List reply, which can arrive split across several frames.
			case 1:// 获取列表
				try {
					if (msg.obj != null) {
						byte[] getlist_resp = (byte[]) msg.obj;
						String ss = CommonUtil
								.bytesToHexString(getlist_resp);
						// This marker answers the request without tables. The stored lists are
						// reloaded, the LAN login is recorded, the AP list activity's progress
						// dialog is dismissed, and MainActivity is started from that activity.
						if (ss.contains("aa550101010102b103")) {
							getLocalData();

							isConnectTimeOut = false;
							isConnect = true;
							keepalive = 0;
							msg_case = -1;
							isLong_range_control = false;// 局域网登陆
							setlastlogintype(false);
							setlocalwgmsg(controller_id);
							setfirstlogin(false);
							// The worker's timer is started only after a login or list reply has
							// been accepted.
							if (socketThread != null) {
								socketThread.startTimmer();
							}

							Intent intentt = new Intent(
									"ixvemex.Myapplication.GETLIST_SUCCESS");
							intentt.putExtra("PARSE_SUCCESS", "SUCCESS");
							sendBroadcast(intentt);
							Intent intent1 = new Intent();
							intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent1.setClass(
									ActivityManagerModel.getaplistact(),
									MainActivity.class);
							if (ActivityManagerModel.getaplistact().dialog != null
									&& ActivityManagerModel.getaplistact().dialog
											.isShowing()) {
								ActivityManagerModel.getaplistact().dialog
										.dismiss();
							}
							// A local main screen that is already open is finished before
							// MainActivity is started again.
							if (ActivityManagerModel.getMianac_local() != null)
								ActivityManagerModel.getMianac_local()
										.onlyfinish();
							ActivityManagerModel.getaplistact().startActivity(
									intent1);
							break;
						} else if (!ss
								.contains("ffffffffffffffffffffffffffff00")) {
							// Chunks without the 30-character terminator are buffered here. The
							// terminator chunk itself is added below when msg_av is built, so it
							// is not appended twice.
							connectmsg += ss;
						}
						if (ss.contains("ffffffffffffffffffffffffffff00")) {
							msg_case = -1;

							// The terminator is 30 hex characters, so a tail_length of 30 means it
							// ends the chunk. If more text follows it, the whole buffered reply is
							// dropped, since connectmsg is already cleared and msg_case is already
							// idle.
							int pos = ss.indexOf("ffffffffffffffffffffffffffff00");
							String msg_av = connectmsg + ss;
							connectmsg = "";

							int tail_length = ss.length() - pos;
							// A LAN list reply must also begin with 27 before it is parsed.
							if (tail_length == 30 && msg_av.startsWith("27")) {
								if (Check_and_format(msg_av, false)) {
									msg_case = -1;
								} else {
									// On a failed parse nothing is swapped in, and msg_case is
									// already -1, so this handler does not retry the reply.
									return;
								}
								// Swaps staging into live: the room and lamp staging lists are set
								// to null and the other three to fresh empty lists. Scenes are
								// reloaded from storage, because the parser produces none.
								arrri = cache_arrri;
								cache_arrri = null;
								arrli = cache_arrli;
								cache_arrli = null;
								arrse = cache_arrse;
								cache_arrse = new ArrayList<SecurityItem>();
								arrei = cache_arrei;
								cache_arrei = new ArrayList<EventItem>();
								arroi = cache_arroi;
								cache_arroi = new ArrayList<OnekeysafeItem>();
								arrsi = getarrsi();
								// Versions are hex text in the frame, so "1a" becomes 26; they are
								// then saved as decimal text for getTableVersion.
								tv1 = Integer.parseInt(cache_tv1, 16);
								tv2 = Integer.parseInt(cache_tv2, 16);
								tv3 = Integer.parseInt(cache_tv3, 16);
								tv4 = Integer.parseInt(cache_tv4, 16);
								tv5 = Integer.parseInt(cache_tv5, 16);
								dsu.setarrrifronsp(arrri);
								dsu.setarrlifronsp(arrli);
								dsu.setarrsefronsp(arrse);
								dsu.setarreventfronsp(arrei);
								dsu.setarronekeysafefronsp(arroi);

								setTableVersion(tv1, tv2, tv3, tv4, tv5);
								setlastlogintype(false);
								setlocalwgmsg(controller_id);
								setfirstlogin(false);
								msg_case = -1;
								isConnectTimeOut = false;
								isLong_range_control = false;
								isConnect = true;
								keepalive = 0;
								if (socketThread != null) {
									socketThread.startTimmer();
								}

								// Which receiver hears of the success depends on who asked:
								// getList(false) gets the aplistactivity local action, and
								// getList(true) gets GETLIST_SUCCESS.
								if (!ISGETLIST_FROM_ACTIVITY) {
									Intent intent = new Intent();
									intent.setAction("com.ixvemex.activity.aplistactivity.getlistsuccessforlocal");
									sendBroadcast(intent);
								} else {
									Intent intentt = new Intent(
											"ixvemex.Myapplication.GETLIST_SUCCESS");
									intentt.putExtra("PARSE_SUCCESS", "SUCCESS");
									sendBroadcast(intentt);
								}

							} else {
								return;
							}

						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// First-login reply. On success a default room is added, the stored lists are emptied,
			// the versions become 1, 0, 0, 0, 0 so that the next list request reports those, and
			// MainActivity is opened.
			case 1000:// 第一次登陆
				try {
					if (msg.obj != null) {
						byte[] resp = (byte[]) msg.obj;
						String ss = CommonUtil
								.bytesToHexString(resp);
						Log.i("第一次登录",
								ss + "字节长度=" + (ss.length()));
						if (ss.contains("aa550101010102b101")) {
							msg_case = -1;

							RoomItem ri = new RoomItem(MyApplication.this);
							ri.setRoomName("我的房间");
							ri.setRoomType(0);
							// Added to the current arrri rather than to a new list; no room id is
							// set here.
							arrri.add(ri);
							dsu.setarrrifronsp(arrri);
							dsu.setarreventfronsp(new ArrayList<EventItem>());
							dsu.setarrlifronsp(new ArrayList<LampItem>());
							dsu.setarronekeysafefronsp(new ArrayList<OnekeysafeItem>());
							dsu.setarrsefronsp(new ArrayList<SecurityItem>());
							// setTableVersion writes the file for the current controller_id, so
							// that id must be set before this reply arrives.
							setTableVersion(1, 0, 0, 0, 0);
							tv1 = 1;
							tv2 = 0;
							tv3 = 0;
							tv4 = 0;
							tv5 = 0;
							setlastlogintype(false);
							setlocalwgmsg(controller_id);
							setfirstlogin(false);
							Toast.makeText(MyApplication.this, "第一次登陆并且创建成功",
									Toast.LENGTH_LONG).show();
							isConnectTimeOut = false;
							isLong_range_control = false;
							isConnect = true;
							keepalive = 0;
							if (socketThread != null) {
								socketThread.startTimmer();
							}
							if (!ISGETLIST_FROM_ACTIVITY) {
								Intent intent = new Intent();
								intent.setAction("com.ixvemex.activity.aplistactivity.getlistsuccessforlocal");
								sendBroadcast(intent);
							} else {
								Intent intentt = new Intent(
										"ixvemex.Myapplication.GETLIST_SUCCESS");
								intentt.putExtra("PARSE_SUCCESS", "SUCCESS");
								sendBroadcast(intentt);
							}
							Intent intent = new Intent();
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.setClass(
									ActivityManagerModel.getaplistact(),
									MainActivity.class);
							ActivityManagerModel.getaplistact().startActivity(
									intent);
						} else if (ss.contains("aa550101010102b102")) {
							// Each failure marker only clears the pending request and shows its
							// code; isConnect is not changed.
							msg_case = -1;
							isConnectTimeOut = false;
							Toast.makeText(MyApplication.this, "第一次登陆创建失败b102",
									Toast.LENGTH_LONG).show();
						} else if (ss.contains("aa550101010102b103")) {
							msg_case = -1;
							isConnectTimeOut = false;
							Toast.makeText(MyApplication.this, "第一次登陆创建失败b103",
									Toast.LENGTH_LONG).show();
						} else if (ss.contains("aa550101010102b104")) {
							msg_case = -1;
							isConnectTimeOut = false;
							Toast.makeText(MyApplication.this, "第一次登陆创建失败b104",
									Toast.LENGTH_LONG).show();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Room edit result. msg_case is reset only when a known marker is found, so after an
			// unrelated frame the request stays pending and the next frame is tried.
			case 2000:// 处理房间
				if (msg.obj != null) {
					byte[] resp = (byte[]) msg.obj;
					String ss = CommonUtil
							.bytesToHexString(resp);
					Log.i("房间增删改", ss + "字节长度=" + (ss.length()));
					// These are separate if statements on contains, so a frame that holds both a
					// success and a failure marker sends both broadcasts.
					if (ss.contains("aa550101010102b101")) {
						msg_case = -1;
						Intent intent = new Intent(
								"ixvemex.activity.HandleRoomActivity_Broadcast");
						intent.putExtra("房间操作", "成功");
						sendBroadcast(intent);
					}
					if (ss.contains("aa550101010102b102")) {
						msg_case = -1;
						Intent intent = new Intent(
								"ixvemex.activity.HandleRoomActivity_Broadcast");
						intent.putExtra("房间操作", "失败");
						sendBroadcast(intent);
					}
					if (ss.contains("aa550101010102b104")) {
						msg_case = -1;
						Intent intent = new Intent(
								"ixvemex.activity.HandleRoomActivity_Broadcast");
						intent.putExtra("房间操作", "失败");
						sendBroadcast(intent);
					}
				}
				break;
			// Device add, edit or delete result; same shape as the room case, but sent to the
			// AddLampActivity receiver.
			case 3000:// 处理灯
				if (msg.obj != null) {
					byte[] resp = (byte[]) msg.obj;
					String ss = CommonUtil
							.bytesToHexString(resp);
					Log.i("设备增删改", ss + "字节长度=" + (ss.length()));
					if (ss.contains("aa550101010102b101")) {
						msg_case = -1;
						Intent intent = new Intent(
								"ixvemex.activity.AddLampActivity_Broadcast");
						intent.putExtra("设备操作", "成功");
						sendBroadcast(intent);
					}
					if (ss.contains("aa550101010102b102")) {
						msg_case = -1;
						Intent intent = new Intent(
								"ixvemex.activity.AddLampActivity_Broadcast");
						intent.putExtra("设备操作", "失败");
						sendBroadcast(intent);
					}
					if (ss.contains("aa550101010102b104")) {
						msg_case = -1;
						Intent intent = new Intent(
								"ixvemex.activity.AddLampActivity_Broadcast");
						intent.putExtra("设备操作", "失败");
						sendBroadcast(intent);
					}
				}
				break;

			// Control result. The request is cleared on the first frame whatever it holds, and
			// each of the three markers asks the screen to refresh its table.
			case 4000:// 处理设备
				if (msg.obj != null) {
					if (msg_case == MSG_DIVICE_HANDLE) {
						msg_case = -1;
						byte[] resp = (byte[]) msg.obj;
						String ss = CommonUtil
								.bytesToHexString(resp);
						if (ss.contains("aa550101010102b102")) {

							Intent intent = new Intent(
									"ixvemex.activity.HandleDevice_Broadcast");
							intent.putExtra("控制操作", "刷表");
							sendBroadcast(intent);
						}
						if (ss.contains("aa550101010102b103")) {

							Intent intent = new Intent(
									"ixvemex.activity.HandleDevice_Broadcast");
							intent.putExtra("控制操作", "刷表");
							sendBroadcast(intent);
						}
						if (ss.contains("aa550101010102b104")) {
							Intent intent = new Intent(
									"ixvemex.activity.HandleDevice_Broadcast");
							intent.putExtra("控制操作", "刷表");
							sendBroadcast(intent);
						}
					}
				}
				break;

			// Detail-screen result: the success marker reports success, and the other three
			// markers ask for a refresh.
			case 5000:// 处理详细设备
				if (msg.obj != null) {
					if (msg_case == MSG_ACTIVITY_DIVICE_HANDLE) {
						msg_case = -1;
						byte[] resp = (byte[]) msg.obj;
						String ss = CommonUtil
								.bytesToHexString(resp);
						if (ss.contains("aa550101010102b101")) {
							Intent intent = new Intent(
									"ixvemex.activity.Activity_Handle_Broadcast");
							intent.putExtra("详细操作", "成功");
							sendBroadcast(intent);
						}
						if (ss.contains("aa550101010102b102")) {
							msg_case = -1;
							Intent intent = new Intent(
									"ixvemex.activity.Activity_Handle_Broadcast");
							intent.putExtra("详细操作", "刷表");
							sendBroadcast(intent);
						}
						if (ss.contains("aa550101010102b103")) {
							msg_case = -1;
							Intent intent = new Intent(
									"ixvemex.activity.Activity_Handle_Broadcast");
							intent.putExtra("详细操作", "刷表");
							sendBroadcast(intent);
						}
						if (ss.contains("aa550101010102b104")) {
							msg_case = -1;
							Intent intent = new Intent(
									"ixvemex.activity.Activity_Handle_Broadcast");
							intent.putExtra("详细操作", "刷表");
							sendBroadcast(intent);
						}
					}
				}
				break;
			// Scene save result; the break after success skips the failure check.
			case 6000:// 场景设置结果
				if (msg.obj != null) {
					msg_case = -1;
					byte[] resp = (byte[]) msg.obj;
					String ss = CommonUtil
							.bytesToHexString(resp);
					if (ss.contains("aa550101010102b101")) {
						Intent intent = new Intent(
								"ixvemex.activity.Scene_Edit_Broadcast");
						intent.putExtra("设置场景", "成功");
						sendBroadcast(intent);
						break;
					}
					if (ss.contains("aa550101010102b102")) {
						msg_case = -1;
						Intent intent = new Intent(
								"ixvemex.activity.Scene_Edit_Broadcast");
						intent.putExtra("设置场景", "失败");
						sendBroadcast(intent);
					}
				}
				break;
			// Scene run result; msg_case is cleared even when the frame carries no data.
			case 7000:// 场景执行结果
				msg_case = -1;
				if (msg.obj != null) {
					msg_case = -1;
					byte[] resp = (byte[]) msg.obj;
					String ss = CommonUtil
							.bytesToHexString(resp);
					if (ss.contains("aa550101010102b102")) {
						msg_case = -1;
						Intent intent = new Intent(
								"ixvemex.activity.Scene_Excute_Broadcast");
						intent.putExtra("执行场景", "失败");
						sendBroadcast(intent);

					} else if (ss.contains("aa550101010102b101")) {
						Intent intent = new Intent(
								"ixvemex.activity.Scene_Excute_Broadcast");
						intent.putExtra("执行场景", "成功");
						sendBroadcast(intent);
					}
				}
				break;
			// Runs while msg_case holds 9000. The socket is closed and BaseActivity receivers are
			// told the link is down; msg_case is left at 9000.
			case 9000:// 远程断开链接

				stopSocket();
				Intent intent_disconnect = new Intent(
						"com.ixvemex.activity.BaseActivity");
				intent_disconnect.putExtra("type", false);
				sendBroadcast(intent_disconnect);
				Log.i("链接", "本地连接异常");
				break;

			// Security device learning. The result frame is exactly 58 hex characters: id at 48 to
			// 50, success flag at 50 to 52 and a six-character str_id at 52 to 58, all passed on
			// to the learn receiver.
			case 10000:
				if (msg.obj != null) {
					msg_case = -1;
					byte[] resp = (byte[]) msg.obj;
					String ss = CommonUtil
							.bytesToHexString(resp);
					Log.i("安防设备学习", ss);
					if (ss.contains("aa550101010102b102")) {
						msg_case = -1;
						Intent intent = new Intent(
								"ixvemex.activity.SeDetail_Broadcast");
						sendBroadcast(intent);
					}
					if (ss.contains("aa550000000006c0")
							&& ss.length() == 58) {
						int id = Integer.parseInt(ss.substring(48, 50), 16);
						String if_succed = ss.substring(50, 52);
						String str_id = ss.substring(52, 58);
						Log.i("安防设备学习", "设备id=" + id + ",是否成功=" + if_succed
								+ ",str_id=" + str_id);
						Intent intent = new Intent(
								"ixvemex.activity.device_learn_Broadcast");
						intent.putExtra("id", id);
						intent.putExtra("str_id", str_id);
						intent.putExtra("if_succed", if_succed);
						sendBroadcast(intent);
						// The break stops a frame that also matches the second marker from being
						// broadcast twice.
						break;
					}

					if (ss.contains("aa550101010106c0")
							&& ss.length() == 58) {
						int id = Integer.parseInt(ss.substring(48, 50), 16);
						String if_succed = ss.substring(50, 52);
						String str_id = ss.substring(52, 58);
						Log.i("安防设备学习", "设备id=" + id + ",是否成功=" + if_succed
								+ ",str_id=" + str_id);
						Intent intent = new Intent(
								"ixvemex.activity.device_learn_Broadcast");
						intent.putExtra("id", id);
						intent.putExtra("str_id", str_id);
						intent.putExtra("if_succed", if_succed);
						sendBroadcast(intent);
					}

				}
				break;
			// Add-event result, sent as success or a refresh request to the AddEvent receiver.
			case 11000:
				if (msg.obj != null) {
					msg_case = -1;
					byte[] resp = (byte[]) msg.obj;
					String ss = CommonUtil
							.bytesToHexString(resp);
					Log.i("增加事件", ss);
					if (ss.contains("aa550101010102b101")) {
						Intent intent = new Intent(
								"ixvemex.activity.AddEventActivity_Broadcast");
						intent.putExtra("增加事件", "成功");
						sendBroadcast(intent);
					}
					if (ss.contains("aa550101010102b102")) {
						msg_case = -1;
						Intent intent = new Intent(
								"ixvemex.activity.AddEventActivity_Broadcast");
						intent.putExtra("增加事件", "刷表");
						sendBroadcast(intent);
					}
					if (ss.contains("aa550101010102b103")) {
						msg_case = -1;
						Intent intent = new Intent(
								"ixvemex.activity.AddEventActivity_Broadcast");
						intent.putExtra("增加事件", "刷表");
						sendBroadcast(intent);
					}

					if (ss.contains("aa550101010102b104")) {
						msg_case = -1;
						Intent intent = new Intent(
								"ixvemex.activity.AddEventActivity_Broadcast");
						intent.putExtra("增加事件", "刷表");
						sendBroadcast(intent);
					}
				}
				break;
			// Delete-event result, sent to the same receiver as the add result but with its own
			// success value.
			case 12000:
				if (msg.obj != null) {
					msg_case = -1;
					byte[] resp = (byte[]) msg.obj;
					String ss = CommonUtil
							.bytesToHexString(resp);
					Log.i("增加事件", ss);
					if (ss.contains("aa550101010102b101")) {
						Intent intent = new Intent(
								"ixvemex.activity.AddEventActivity_Broadcast");
						intent.putExtra("增加事件", "删除成功");
						sendBroadcast(intent);
					}
					if (ss.contains("aa550101010102b102")) {
						msg_case = -1;
						Intent intent = new Intent(
								"ixvemex.activity.AddEventActivity_Broadcast");
						intent.putExtra("增加事件", "刷表");
						sendBroadcast(intent);
					}
					if (ss.contains("aa550101010102b103")) {
						msg_case = -1;
						Intent intent = new Intent(
								"ixvemex.activity.AddEventActivity_Broadcast");
						intent.putExtra("增加事件", "刷表");
						sendBroadcast(intent);
					}

					if (ss.contains("aa550101010102b104")) {
						msg_case = -1;
						Intent intent = new Intent(
								"ixvemex.activity.AddEventActivity_Broadcast");
						intent.putExtra("增加事件", "刷表");
						sendBroadcast(intent);
					}
				}
				break;
			// One-key-arm result: the whole reply, in hex, is handed to the receiver to interpret.
			case 13000:
				if (msg.obj != null) {
					msg_case = -1;
					byte[] data_msg = (byte[]) msg.obj;
					String ss = CommonUtil.bytesToHexString(data_msg);
					Log.i("执行一键布防", ss);
					Intent intent = new Intent(
							"ixvemex.activity.Onekeysafe_Excute_Broadcast");
					intent.putExtra("执行布防", ss);
					sendBroadcast(intent);
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 远程接收socket回调
	 */
	public Handler receivehandler_for_server = new Handler() {
		// Handles frames from the relay worker. Unlike the LAN handler, it matches most replies
		// with equals, so a reply must be exactly the marker. The four-byte reply 04002f22 is
		// reported with the controller-offline toast.
		public void handleMessage(Message msg) {
			byte[] received = (byte[]) msg.obj;
			String all = CommonUtil.bytesToHexString(received);
			if (all != null)
				Log.i("服务器返回", "服务器消息" + all);
			// The heartbeat marker here is 5f51. Alarms use the same 84-character records as on
			// the LAN but only raise a centred toast, with no log, dialog or notification.
			if (msg_case == -1) {
				if (all.contains("5f51")) {
					keepalive = 0;
				}
				if (all.contains("aa550101010113c2")
						&& all.length() / 84 * 84 == all.length()) {
					for (int i = 0; i < all.length() / 84; i++) {
						String name = all.substring(i * 84 + 58, i * 84 + 78);
						try {
							String device_name = new String(
									getname_bytes(name), "UTF-16BE");
							Toast toast = Toast.makeText(MyApplication.this,
									"收到<" + device_name + ">报警!",
									Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
					return;
				}
			}
			switch (msg_case) {

			case 1000:// 第一次登陆
				try {
					if (msg.obj != null) {
						byte[] resp = (byte[]) msg.obj;
						String ss = CommonUtil
								.bytesToHexString(resp);
						Log.i("第一次登录",
								ss + "字节长度=" + (ss.length()));
						// The reply is compared whole, so the 18-character marker must be the
						// entire frame.
						if (ss.equals("04002f22")) {
							Toast.makeText(MyApplication.this,
									"中控不在线，检查中控或链接其他中控", Toast.LENGTH_SHORT)
									.show();
						} else if (ss.equals("aa550101010102b101")) {
							msg_case = -1;
							RoomItem ri = new RoomItem(MyApplication.this);
							ri.setRoomName("我的房间");
							ri.setRoomType(0);
							arrri.add(ri);
							dsu.setarrrifronsp(arrri);
							dsu.setarrrifronsp(arrri);
							dsu.setarreventfronsp(new ArrayList<EventItem>());
							dsu.setarrlifronsp(new ArrayList<LampItem>());
							dsu.setarronekeysafefronsp(new ArrayList<OnekeysafeItem>());
							dsu.setarrsefronsp(new ArrayList<SecurityItem>());
							setTableVersion(1, 0, 0, 0, 0);
							tv1 = 1;
							tv2 = 0;
							tv3 = 0;
							tv4 = 0;
							tv5 = 0;
							setlastlogintype(true);
							setfirstlogin(false);
							isConnect = true;
							keepalive = 0;
							if (socketThread != null) {
								socketThread.startTimmer();
							}
							isConnectTimeOut = false;
							isLong_range_control = true;
							Toast.makeText(MyApplication.this, "第一次登陆并且创建成功",
									Toast.LENGTH_LONG).show();

							Intent intent = new Intent();
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.setClass(
									ActivityManagerModel.getaplistact(),
									MainActivity.class);
							ActivityManagerModel.getaplistact().startActivity(
									intent);
							// login_andsave on the AP list activity runs after MainActivity has
							// been started.
							ActivityManagerModel.getaplistact().login_andsave();
						} else if (ss.equals("aa550101010102b102")) {
							msg_case = -1;
							isConnectTimeOut = false;
							Toast.makeText(MyApplication.this, "第一次登陆创建失败b102",
									Toast.LENGTH_LONG).show();

						} else if (ss.equals("aa550101010102b103")) {
							msg_case = -1;
							isConnectTimeOut = false;
							Toast.makeText(MyApplication.this, "第一次登陆创建失败b103",
									Toast.LENGTH_LONG).show();

						} else if (ss.equals("aa550101010102b104")) {
							msg_case = -1;
							isConnectTimeOut = false;
							Toast.makeText(MyApplication.this, "第一次登陆创建失败b104",
									Toast.LENGTH_LONG).show();

						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 2000:// 处理房间
				if (msg.obj != null) {
					byte[] resp = (byte[]) msg.obj;
					String ss = CommonUtil
							.bytesToHexString(resp);
					Log.i("房间增删改", ss + "字节长度=" + (ss.length()));
					if (ss.equals("04002f22")) {
						Toast.makeText(MyApplication.this, "中控不在线，检查中控或链接其他中控",
								Toast.LENGTH_SHORT).show();
					} else if (ss.equals("aa550101010102b101")) {
						msg_case = -1;
						Intent intent = new Intent(
								"ixvemex.activity.HandleRoomActivity_Broadcast");
						intent.putExtra("房间操作", "成功");
						sendBroadcast(intent);
					}
					if (ss.equals("aa550101010102b102")) {
						msg_case = -1;
						Intent intent = new Intent(
								"ixvemex.activity.HandleRoomActivity_Broadcast");
						intent.putExtra("房间操作", "失败");
						sendBroadcast(intent);
					}
					if (ss.equals("aa550101010102b104")) {
						msg_case = -1;
						Intent intent = new Intent(
								"ixvemex.activity.HandleRoomActivity_Broadcast");
						intent.putExtra("房间操作", "失败");
						sendBroadcast(intent);
					}
				}
				break;
			case 3000:// 处理灯
				if (msg.obj != null) {
					byte[] resp = (byte[]) msg.obj;
					String ss = CommonUtil
							.bytesToHexString(resp);
					Log.i("设备增删改", ss + "字节长度=" + (ss.length()));
					if (ss.equals("04002f22")) {
						Toast.makeText(MyApplication.this, "中控不在线，检查中控或链接其他中控",
								Toast.LENGTH_SHORT).show();
					} else if (ss.equals("aa550101010102b101")) {
						msg_case = -1;
						Intent intent = new Intent(
								"ixvemex.activity.AddLampActivity_Broadcast");
						intent.putExtra("设备操作", "成功");
						sendBroadcast(intent);
					}
					if (ss.equals("aa550101010102b102")) {
						msg_case = -1;
						Intent intent = new Intent(
								"ixvemex.activity.AddLampActivity_Broadcast");
						intent.putExtra("设备操作", "失败");
						sendBroadcast(intent);
					}
					if (ss.equals("aa550101010102b104")) {
						msg_case = -1;
						Intent intent = new Intent(
								"ixvemex.activity.AddLampActivity_Broadcast");
						intent.putExtra("设备操作", "失败");
						sendBroadcast(intent);
					}
				}
				break;
			case 4000:// 处理设备
				if (msg.obj != null) {
					msg_case = -1;
					byte[] resp = (byte[]) msg.obj;
					String ss = CommonUtil
							.bytesToHexString(resp);
					if (ss.equals("04002f22")) {
						Toast.makeText(MyApplication.this, "中控不在线，检查中控或链接其他中控",
								Toast.LENGTH_SHORT).show();

					} else if (ss.equals("aa550101010102b102")) {

						Intent intent = new Intent(
								"ixvemex.activity.HandleDevice_Broadcast");
						intent.putExtra("控制操作", "刷表");
						sendBroadcast(intent);
					}
					if (ss.equals("aa550101010102b103")) {

						Intent intent = new Intent(
								"ixvemex.activity.HandleDevice_Broadcast");
						intent.putExtra("控制操作", "刷表");
						sendBroadcast(intent);
					}
					if (ss.equals("aa550101010102b104")) {
						Intent intent = new Intent(
								"ixvemex.activity.HandleDevice_Broadcast");
						intent.putExtra("控制操作", "刷表");
						sendBroadcast(intent);
					}

				}
				break;
			case 5000:// 处理详细设备
				if (msg.obj != null) {
					msg_case = -1;
					byte[] resp = (byte[]) msg.obj;
					String ss = CommonUtil
							.bytesToHexString(resp);
					if (ss.equals("04002f22")) {
						Toast.makeText(MyApplication.this, "中控不在线，检查中控或链接其他中控",
								Toast.LENGTH_SHORT).show();

					} else if (ss.equals("aa550101010102b101")) {
						Intent intent = new Intent(
								"ixvemex.activity.Activity_Handle_Broadcast");
						intent.putExtra("详细操作", "成功");
						sendBroadcast(intent);
					}
					if (ss.equals("aa550101010102b102")) {
						msg_case = -1;
						Intent intent = new Intent(
								"ixvemex.activity.Activity_Handle_Broadcast");
						intent.putExtra("详细操作", "刷表");
						sendBroadcast(intent);
					}
					if (ss.equals("aa550101010102b103")) {
						msg_case = -1;
						Intent intent = new Intent(
								"ixvemex.activity.Activity_Handle_Broadcast");
						intent.putExtra("详细操作", "刷表");
						sendBroadcast(intent);
					}
					if (ss.equals("aa550101010102b104")) {
						msg_case = -1;
						Intent intent = new Intent(
								"ixvemex.activity.Activity_Handle_Broadcast");
						intent.putExtra("详细操作", "刷表");
						sendBroadcast(intent);
					}
				}
				break;
			case 6000:// 场景设置结果
				if (msg.obj != null) {
					msg_case = -1;
					byte[] resp = (byte[]) msg.obj;
					String ss = CommonUtil
							.bytesToHexString(resp);
					if (ss.equals("04002f22")) {
						Toast.makeText(MyApplication.this, "中控不在线，检查中控或链接其他中控",
								Toast.LENGTH_SHORT).show();

					} else if (ss.contains("aa550101010102b101")) {
						Intent intent = new Intent(
								"ixvemex.activity.Scene_Edit_Broadcast");
						intent.putExtra("设置场景", "成功");
						sendBroadcast(intent);
						break;
					}
					if (ss.contains("aa550101010102b102")) {
						msg_case = -1;
						Intent intent = new Intent(
								"ixvemex.activity.Scene_Edit_Broadcast");
						intent.putExtra("设置场景", "失败");
						sendBroadcast(intent);
					}
				}
				break;
			case 7000:// 场景执行结果
				if (msg.obj != null) {
					msg_case = -1;
					byte[] resp = (byte[]) msg.obj;
					String ss = CommonUtil
							.bytesToHexString(resp);
					if (ss.equals("04002f22")) {
						Toast.makeText(MyApplication.this, "中控不在线，检查中控或链接其他中控",
								Toast.LENGTH_SHORT).show();

					} else if (ss.contains("aa550101010102b102")) {
						msg_case = -1;
						Intent intent = new Intent(
								"ixvemex.activity.Scene_Excute_Broadcast");
						intent.putExtra("执行场景", "失败");
						sendBroadcast(intent);
					} else if (ss.contains("aa550101010102b101")) {
						Intent intent = new Intent(
								"ixvemex.activity.Scene_Excute_Broadcast");
						intent.putExtra("执行场景", "成功");
						sendBroadcast(intent);
					}
				}
				break;
			case 8000: {
				msg_case = -1;
				byte[] resp = (byte[]) msg.obj;
				String ss1 = CommonUtil.bytesToHexString(resp);
				Intent intent = new Intent();
				if (ss1.contains("04000000")) {

				}
				break;
			}

			// Unlike the LAN handler, the relay socket is not closed here; only the disconnect
			// broadcast is sent.
			case 9000:// 远程断开链接
				Intent intent_disconnect = new Intent(
						"com.ixvemex.activity.BaseActivity");
				intent_disconnect.putExtra("type", false);
				sendBroadcast(intent_disconnect);
				Log.i("keepalive", "远程连接异常出现");
				break;

			// Relay learn results are 26 characters, the LAN layout without its 32-character
			// prefix: id at 16 to 18, flag at 18 to 20, str_id at 20 to 26.
			case 10000:
				if (msg.obj != null) {
					msg_case = -1;
					byte[] resp = (byte[]) msg.obj;
					String ss = CommonUtil
							.bytesToHexString(resp);
					Log.i("安防设备学习", ss);
					if (ss.contains("aa550101010102b102")) {
						msg_case = -1;
						Intent intent1 = new Intent(
								"ixvemex.activity.SeDetail_Broadcast");
						sendBroadcast(intent1);
					}
					if (ss.contains("aa550000000006c0")
							&& ss.length() == 26) {
						int id = Integer.parseInt(ss.substring(16, 18), 16);
						String if_succed = ss.substring(18, 20);
						String str_id = ss.substring(20, 26);
						Log.i("安防设备学习", "设备id=" + id + ",是否成功=" + if_succed
								+ ",str_id=" + str_id);
						Intent intent = new Intent(
								"ixvemex.activity.device_learn_Broadcast");
						intent.putExtra("id", id);
						intent.putExtra("str_id", str_id);
						intent.putExtra("if_succed", if_succed);
						sendBroadcast(intent);
					}

				}
				break;
			case 11000:
				if (msg.obj != null) {
					msg_case = -1;
					byte[] resp = (byte[]) msg.obj;
					String ss = CommonUtil
							.bytesToHexString(resp);
					Log.i("增加事件", ss);
					if (ss.contains("aa550101010102b101")) {
						Intent intent_addevent = new Intent(
								"ixvemex.activity.AddEventActivity_Broadcast");
						intent_addevent.putExtra("增加事件", "成功");
						sendBroadcast(intent_addevent);
					}
					if (ss.contains("aa550101010102b102")) {
						msg_case = -1;
						Intent intent_addevent = new Intent(
								"ixvemex.activity.AddEventActivity_Broadcast");
						intent_addevent.putExtra("增加事件", "刷表");
						sendBroadcast(intent_addevent);
					}
					if (ss.contains("aa550101010102b103")) {
						msg_case = -1;
						Intent intent_addevent = new Intent(
								"ixvemex.activity.AddEventActivity_Broadcast");
						intent_addevent.putExtra("增加事件", "刷表");
						sendBroadcast(intent_addevent);
					}

					if (ss.contains("aa550101010102b104")) {
						msg_case = -1;
						Intent intent_addevent = new Intent(
								"ixvemex.activity.AddEventActivity_Broadcast");
						intent_addevent.putExtra("增加事件", "刷表");
						sendBroadcast(intent_addevent);
					}
				}
				break;
			case 12000:
				if (msg.obj != null) {
					msg_case = -1;
					byte[] resp = (byte[]) msg.obj;
					String ss = CommonUtil
							.bytesToHexString(resp);
					Log.i("增加事件", ss);
					if (ss.contains("aa550101010102b101")) {
						Intent intent_addevent = new Intent(
								"ixvemex.activity.AddEventActivity_Broadcast");
						intent_addevent.putExtra("增加事件", "删除成功");
						sendBroadcast(intent_addevent);
					}
					if (ss.contains("aa550101010102b102")) {
						msg_case = -1;
						Intent intent_addevent = new Intent(
								"ixvemex.activity.AddEventActivity_Broadcast");
						intent_addevent.putExtra("增加事件", "刷表");
						sendBroadcast(intent_addevent);
					}
					if (ss.contains("aa550101010102b103")) {
						msg_case = -1;
						Intent intent_addevent = new Intent(
								"ixvemex.activity.AddEventActivity_Broadcast");
						intent_addevent.putExtra("增加事件", "刷表");
						sendBroadcast(intent_addevent);
					}

					if (ss.contains("aa550101010102b104")) {
						msg_case = -1;
						Intent intent_addevent = new Intent(
								"ixvemex.activity.AddEventActivity_Broadcast");
						intent_addevent.putExtra("增加事件", "刷表");
						sendBroadcast(intent_addevent);
					}
				}
				break;
			case 13000:
				if (msg.obj != null) {
					msg_case = -1;
					byte[] data_msg = (byte[]) msg.obj;
					String ss = CommonUtil.bytesToHexString(data_msg);
					Log.i("执行一键布防", ss);
					Intent intent_onekey = new Intent(
							"ixvemex.activity.Onekeysafe_Excute_Broadcast");
					intent_onekey.putExtra("执行布防", ss);
					sendBroadcast(intent_onekey);
				}
				break;
			// Login reply. Exactly 16 hex characters (eight bytes) counts as accepted: the session
			// key is read from the raw reply and a list request follows at once. Any other reply
			// clears current_wgid, so later relay frames carry an empty gateway name.
			case AOTOSERVER_MSG_LOGIN:
				if (msg.obj != null) {
					msg_case = -1;
					byte[] resp = (byte[]) msg.obj;
					String ss = CommonUtil
							.bytesToHexString(resp);
					if (ss.length() == 16) {
						// bytesToInt2 reads four bytes starting at offset 4 of the raw reply.
						sessionkey = Message2byteUtil.bytesToInt2(
								resp, 4);
						GetList_from_server_to_wg();
					} else {
						Toast.makeText(MyApplication.this, "网关名或密码错误",
								Toast.LENGTH_SHORT).show();
						current_wgid = "";
					}
				}
				break;
			// Same as the case above, but it also updates or closes the AP list activity's
			// progress dialog, so that activity must be tracked by ActivityManagerModel.
			case SERVER_MSG_LOGIN:
				if (msg.obj != null) {
					msg_case = -1;
					byte[] resp = (byte[]) msg.obj;
					String ss = CommonUtil
							.bytesToHexString(resp);
					if (ss.length() == 16) {
						sessionkey = Message2byteUtil.bytesToInt2(
								resp, 4);
						if (ActivityManagerModel.getaplistact().mydialog != null
								&& ActivityManagerModel.getaplistact().mydialog
										.isShowing()) {
							ActivityManagerModel.getaplistact().mydialog
									.setMessage("正在获取数据。。。");
						}
						GetList_from_server_to_wg();
					} else {
						if (ActivityManagerModel.getaplistact().mydialog != null
								&& ActivityManagerModel.getaplistact().mydialog
										.isShowing()) {
							ActivityManagerModel.getaplistact().mydialog
									.dismiss();
						}
						Toast.makeText(MyApplication.this, "网关名或密码错误",
								Toast.LENGTH_SHORT).show();
						current_wgid = "";
					}
				}

				break;
			// Relay list reply. It is handled like the LAN case but with the aa5501 prefix check
			// and the relay parser, and it is recorded as a relay login.
			case 1:// 获取列表
				try {
					if (msg.obj != null) {
						byte[] getlist_resp = (byte[]) msg.obj;
						String ss = CommonUtil
								.bytesToHexString(getlist_resp);
						// The offline path runs only while the progress dialog is showing.
						if (ss.equals("04002f22")
								&& ActivityManagerModel.getaplistact().mydialog != null
								&& ActivityManagerModel.getaplistact().mydialog
										.isShowing()) {
							ActivityManagerModel.getaplistact().mydialog
									.dismiss();
							Toast.makeText(MyApplication.this,
									"中控不在线，检查中控或链接其他中控", Toast.LENGTH_SHORT)
									.show();

						} else if (ss.equals("aa550101010102b103")) {
							getLocalData();
							isConnectTimeOut = false;
							msg_case = -1;
							isLong_range_control = true;
							isConnect = true;
							keepalive = 0;
							if (socketThread != null) {
								socketThread.startTimmer();
							}
							setlastlogintype(true);

							setfirstlogin(false);// 不是第一次登陆

							Intent intentt = new Intent(
									"ixvemex.Myapplication.GETLIST_SUCCESS");
							intentt.putExtra("PARSE_SUCCESS", "SUCCESS");
							sendBroadcast(intentt);
							Intent intent1 = new Intent();
							intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent1.setClass(
									ActivityManagerModel.getaplistact(),
									MainActivity.class);
							if (ActivityManagerModel.getaplistact().mydialog != null
									&& ActivityManagerModel.getaplistact().mydialog
											.isShowing()) {
								ActivityManagerModel.getaplistact().mydialog
										.dismiss();
							}
							if (ActivityManagerModel.getMianac_local() != null)
								ActivityManagerModel.getMianac_local()
										.onlyfinish();
							ActivityManagerModel.getaplistact().startActivity(
									intent1);
							ActivityManagerModel.getaplistact()
									.login_andsave();
							// The AP list activity is finished after the login has been saved and
							// MainActivity started.
							ActivityManagerModel.getaplistact().finish();
						} else if (!ss
								.contains("ffffffffffffffffffffffffffff00")) {
							connectmsg += ss;
						}
						if (ss.contains("ffffffffffffffffffffffffffff00")) {
							msg_case = -1;

							int pos = ss.indexOf("ffffffffffffffffffffffffffff00");
							String msg_av = connectmsg + ss;
							connectmsg = "";

							int tail_length = ss.length() - pos;
							// The relay list reply must start with aa5501, and its last chunk must
							// end with the 30-character terminator.
							if (tail_length == 30 && msg_av.startsWith("aa5501")) {
								if (Check_and_format_for_longRange(msg_av)) {
									msg_case = -1;
								} else {
									return;
								}
								arrri = cache_arrri;
								cache_arrri = null;
								arrli = cache_arrli;
								cache_arrli = null;
								arrse = cache_arrse;
								cache_arrse = new ArrayList<SecurityItem>();
								arrei = cache_arrei;
								cache_arrei = new ArrayList<EventItem>();
								arroi = cache_arroi;
								cache_arroi = new ArrayList<OnekeysafeItem>();
								arrsi = getarrsi();
								// Hex versions become ints and are saved as decimal text, as in
								// the LAN case.
								tv1 = Integer.parseInt(cache_tv1, 16);
								tv2 = Integer.parseInt(cache_tv2, 16);
								tv3 = Integer.parseInt(cache_tv3, 16);
								tv4 = Integer.parseInt(cache_tv4, 16);
								tv5 = Integer.parseInt(cache_tv5, 16);
								dsu.setarrrifronsp(arrri);
								dsu.setarrlifronsp(arrli);
								dsu.setarrsefronsp(arrse);
								dsu.setarreventfronsp(arrei);
								dsu.setarronekeysafefronsp(arroi);
								setTableVersion(tv1, tv2, tv3, tv4, tv5);

								msg_case = -1;
								isConnectTimeOut = false;
								isLong_range_control = true;
								isConnect = true;
								keepalive = 0;
								if (socketThread != null) {
									socketThread.startTimmer();
								}

								setlastlogintype(true);
								setfirstlogin(false);
								// A list fetched during login saves the credentials through the AP
								// list activity before the relay-success broadcast.
								if (!ISGETLIST_FROM_ACTIVITY) {
									ActivityManagerModel.getaplistact()
											.login_andsave();
									Intent intent = new Intent(
											"com.ixvemex.activity.aplistactivity.getlistsuccessforlongrange");
									sendBroadcast(intent);
								} else {
									Intent intentt = new Intent(
											"ixvemex.Myapplication.GETLIST_SUCCESS");
									intentt.putExtra("PARSE_SUCCESS", "SUCCESS");
									sendBroadcast(intentt);
								}

							} else {
								return;
							}

						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Timer save result: success only when the reply is exactly 06002f100000, six bytes;
			// any other reply reports failure.
			case 15000:
				if (msg.obj != null) {
					msg_case = -1;
					byte[] data = (byte[]) msg.obj;
					String ss = CommonUtil.bytesToHexString(data);
					Intent intent = new Intent("TIMERHANDLE");
					if (ss.length() == 12 && ss.equals("06002f100000")) {
						intent.putExtra("type", true);
					} else intent.putExtra("type", false);
					sendBroadcast(intent);
					Log.i("定时操作", ss);
				}
				break;
			// Timer delete result, judged by the same exact reply as a save.
			case 16000:
				if (msg.obj != null) {
					msg_case = -1;
					byte[] data = (byte[]) msg.obj;
					String ss = CommonUtil.bytesToHexString(data);
					Intent intent = new Intent("TIMERDELETE");
					if (ss.length() == 12 && ss.equals("06002f100000")) {
						intent.putExtra("type", true);
					} else intent.putExtra("type", false);
					sendBroadcast(intent);
					Log.i("定时操作", ss);
				}
				break;
			// Timer list: the first two bytes give the frame length, which parseTimerList checks
			// against the hex length.
			case 14000:
				if (msg.obj != null) {
					msg_case = -1;
					byte[] data = (byte[]) msg.obj;
					String ss = CommonUtil.bytesToHexString(data);
					// hextoByte turns the first four hex characters back into two bytes for
					// bytesToShort2.
					short length = Message2byteUtil.bytesToShort2(CommonUtil
							.hextoByte(ss.substring(0, 4)));// 得到长度
					Log.i("你大爷", "ss长度=" + ss.length() + ",length=" + length);
					if (parseTimerList(ss, length) == true) {
						Intent intent = new Intent("gettimerlist");
						intent.putExtra("type", true);
						sendBroadcast(intent);
					} else {
						Intent intent = new Intent("gettimerlist");
						intent.putExtra("type", false);
						sendBroadcast(intent);
					}
				}
				break;
			// Push-switch result, accepted only for 06001f100000, which differs from the timer
			// reply in one character.
			case 17000:
				if (msg.obj != null) {
					msg_case = -1;
					byte[] data = (byte[]) msg.obj;
					String ss = CommonUtil.bytesToHexString(data);
					Intent intent = new Intent("LOGSWICHER");
					if (ss.length() == 12 && ss.equals("06001f100000")) {
						intent.putExtra("type", true);
					} else intent.putExtra("type", false);
					sendBroadcast(intent);
					Log.i("推送消息", ss);
				}

				break;
			default:
				break;
			}
		}
	};

	/**
	 * Parses a timer list frame given in hex. The length field counts bytes, so ss must be exactly
	 * twice that long. After the two-byte length come a four-byte value at 4 to 12, a two-byte
	 * value at 12 to 16 and a two-byte count at 16 to 20, then count records of 54 characters.
	 * arrti is replaced only when every check passes; otherwise it is left as it was and false is
	 * returned.
	 */
	public boolean parseTimerList(String ss, short length) {
		boolean isok = true;
		// Example: a count of 2 needs 20 + 2 × 54 = 128 characters, so the length field must be
		// 64.
		if (ss.length() != length * 2) {
			isok = false;
		} else if (ss.length() < 12) {
			isok = false;
		} else {
			int id = Message2byteUtil.bytesToInt2(
					CommonUtil.hextoByte(ss.substring(4, 12)), 0);
			// Each size check comes before the substring it guards, so a frame that is too short
			// returns false instead of throwing.
			if (ss.length() < 16) {
				isok = false;
			} else {
				short ifstart = Message2byteUtil.bytesToShort2(CommonUtil
						.hextoByte(ss.substring(12, 16)));
				if (ss.length() < 20) {
					isok = false;
				} else {
					short count = Message2byteUtil.bytesToShort2(CommonUtil
							.hextoByte(ss.substring(16, 20)));
					String list = ss.substring(20);
					if (list.length() == count * 54) {
						Log.i("定时", "ss.sublength=" + ss.substring(20).length());
						ArrayList<TimerItem> timerlist = new ArrayList<TimerItem>();
						for (int i = 0; i < count; i++) {
							// Record layout: timer id 0 to 4, week byte 4 to 6, loop 6 to 8, on
							// flag 8 to 10, four-byte time 10 to 18, two-byte data length 18 to
							// 22, and the remaining 32 characters as data text.
							String one_itemstr = list.substring(i * 54,
									i * 54 + 54);
							short id_timer = Message2byteUtil
									.bytesToShort2(CommonUtil
											.hextoByte(one_itemstr.substring(0,
													4)));

							int week = Integer.parseInt(
									one_itemstr.substring(4, 6), 16);
							Log.i("定时", one_itemstr.substring(4, 6));

							int loop = Integer.parseInt(
									one_itemstr.substring(6, 8), 16);
							int ifopen = Integer.parseInt(
									one_itemstr.substring(8, 10), 16);
							int time = Message2byteUtil
									.bytesToInt2(CommonUtil
											.hextoByte(one_itemstr.substring(10,
													18)), 0);
							short data_len = Message2byteUtil
									.bytesToShort2(CommonUtil
											.hextoByte(one_itemstr.substring(18,
													22)));
							// The data text is always the 32 characters left in the record;
							// data_len is stored but does not limit it.
							String data = one_itemstr.substring(22);
							TimerItem item = new TimerItem();
							item.setId(id_timer);
							item.setWeek(week);
							item.setLoop(loop);
							item.setIfopen(ifopen);
							item.setTime(time);
							item.setData_len(data_len);
							item.setData(data);
							timerlist.add(item);
						}
						arrti = timerlist;
					} else {
						isok = false; // 长度与条数不符，不报成功
					}
				}
			}
		}
		return isok;
	}

	/**
	 * LAN version of the relay parser. Every record and gap is 32 hex characters longer than on
	 * the relay, so the record sizes are 78, 84, 84, 82, 92, 206 and 206, and each table ends 32
	 * characters before the next marker. Markers are found in order 1 to 8, each searched from the
	 * start of the text.
	 */
	protected boolean Check_and_format(String msg_av, boolean isLongRange_Control)
			throws UnsupportedEncodingException {
		Log.i("解析", "解析开始" + msg_av);
		boolean is_ok = true;
		String reg_1 = "aa5501[a-z0-9]{2}ffffffffffffffffffffffffffffffffffffff";
		String reg_2 = "aa5502[a-z0-9]{2}ffffffffffffffffffffffffffffffffffffffffffff";
		String reg_3 = "aa5503[a-z0-9]{2}ffffffffffffffffffffffffffffffffffffffffffff";
		String reg_4 = "aa5504[a-z0-9]{2}ffffffffffffffffffffffffffffffffffffffffff";
		String reg_5 = "aa5505[a-z0-9]{2}ffffffffffffffffffffffffffff";
		String reg_6 = "aa5506[a-z0-9]{2}ffffffffffffffffffffffffffffffffffffffffffffffffffff";
		String reg_7 = "aa5507[a-z0-9]{2}ffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffff";
		String reg_8 = "aa5508[a-z0-9]{2}ffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffff";

		Pattern p = Pattern.compile(reg_1);
		Matcher m = p.matcher(msg_av);
		if (!m.find()) {
			is_ok = false;
			Log.i("解析", "标记1未找到，is_ok=" + is_ok);
		} else {
			int index_1 = m.start();
			p = Pattern.compile(reg_2);
			m = p.matcher(msg_av);
			if (!m.find()) {
				is_ok = false;
				Log.i("解析", "标记2未找到，is_ok=" + is_ok);
			} else {
				int index_2 = m.start();
				p = Pattern.compile(reg_3);
				m = p.matcher(msg_av);
				if (!m.find()) {
					is_ok = false;
					Log.i("解析", "标记3未找到，is_ok=" + is_ok);
				} else {
					int index_3 = m.start();
					p = Pattern.compile(reg_4);
					m = p.matcher(msg_av);
					if (!m.find()) {
						is_ok = false;
						Log.i("解析", "标记4未找到，is_ok=" + is_ok);
					} else {
						int index_4 = m.start();
						p = Pattern.compile(reg_5);
						m = p.matcher(msg_av);
						if (!m.find()) {
							is_ok = false;
							Log.i("解析", "标记5未找到，is_ok=" + is_ok);
						} else {
							int index_5 = m.start();
							p = Pattern.compile(reg_6);
							m = p.matcher(msg_av);
							if (!m.find()) {
								is_ok = false;
								Log.i("解析", "标记6未找到，is_ok=" + is_ok);
							} else {
								int index_6 = m.start();
								p = Pattern.compile(reg_7);
								m = p.matcher(msg_av);
								if (!m.find()) {
									is_ok = false;
									Log.i("解析", "标记7未找到，is_ok=" + is_ok);
								} else {
									int index_7 = m.start();
									p = Pattern.compile(reg_8);
									m = p.matcher(msg_av);
									if (!m.find()) {
										is_ok = false;
										Log.i("解析", "标记8未找到，is_ok=" + is_ok);
									} else {
										int index_8 = m.start();
										Log.i("解析", "标记解析完毕isok=" + is_ok);

										// 各表版本号
										String cache_vr_1 = msg_av.substring(
												index_1 + 6, index_1 + 8);
										// Versions are the two characters after each six-character
										// marker prefix, as in the relay parser.
										String cache_vr_2 = msg_av.substring(
												index_2 + 6, index_2 + 8);
										String cache_vr_3 = msg_av.substring(
												index_3 + 6, index_3 + 8);
										String cache_vr_4 = msg_av.substring(
												index_4 + 6, index_4 + 8);
										String cache_vr_5 = msg_av.substring(
												index_5 + 6, index_5 + 8);
										// 解析数据
										String msg1 = msg_av.substring(0,
												index_1 - 32);
										// Rooms are the text up to 32 characters before marker 1.
										// Empty rooms with version 00 start a first login; empty
										// rooms with any other version are rejected.
										if (msg1.length() == 0
												&& cache_vr_1.equals("00")) {
											Log.i("解析", "第一次登陆");
											// 首次登陆
											byte[] msg = new byte[21];
											msg[0] = (byte) 0xaa;
											msg[1] = (byte) 0x55;
											msg[2] = 0x01;
											msg[3] = 0x01;
											msg[4] = 0x01;
											msg[5] = 0x01;
											msg[6] = 0x0e;
											msg[7] = (byte) 0xb3;
											msg[8] = 0x01;
											msg[9] = 0x00;
											msg[10] = 0x01;
											msg[11] = 0x62;
											msg[12] = 0x11;
											msg[13] = 0x76;
											msg[14] = (byte) 0x84;
											msg[15] = 0x62;
											msg[16] = 0x3f;
											msg[17] = (byte) 0x95;
											msg[18] = (byte) 0xf4;
											// The LAN first-login frame is sent raw, without the
											// relay wrapping; returning false stops the caller
											// from swapping.
											msg_case = MSG_FIRSTLOGIN;
											sendSocket(msg);
											is_ok = false;
										} else if (msg1.length() == 0) {

											Toast.makeText(MyApplication.this,
													"房间数据异常",
													Toast.LENGTH_SHORT).show();

											is_ok = false;
										} else {
											if (msg1.length() != 0) {
												Log.i("解析",
														"非第一次登陆解析房间数据");
												// 78-character room records, with the id at 54 to 56
												// and the name at 56 to 76, read by getrooName_bytes
												// with false.
												int length = ((msg1.length() / 78) * 78);
												if (!(length == msg1.length())) {
													return false;
												}
												ArrayList<RoomItem> newArrri = new ArrayList<RoomItem>();
												for (int i = 0; i < msg1.length() / 78; i++) {
													String oneItem_str = msg1.substring(i * 78, i * 78 + 78);
													int roomNum = Integer.parseInt(oneItem_str.substring(54, 56), 16);
													String roomName = null;
														roomName = new String(getrooName_bytes(oneItem_str, false),"UTF-16BE");
														RoomItem roomItem = get_or_create_roomItem(roomNum, roomName);
														newArrri.add(roomItem);
												}
												cache_arrri = null;
												cache_arrri = newArrri;
												Log.i("解析", "表1解析成功");
											}
											/**
											 * 列表2
											 */
											String msg2 = msg_av.substring(
													index_1 + 46, index_2 - 32);
											// Table 2 runs from 46 characters past marker 1's
											// start to 32 characters before marker 2. An empty
											// table still yields an empty staging list for table 3
											// to append to.
											if (msg2.length() == 0) {
												cache_arrli = null;
												cache_arrli = new ArrayList<LampItem>();
												Log.i("解析", "表2没有数据");
											}
											if (msg2.length() != 0) {
												// 84-character lamp records: the relay fields
												// shifted by 32, with remote id at 54, id at 56,
												// type at 58, name at 60 to 80 and room at 80 to 82.
												int length = ((msg2.length() / 84) * 84);
												if (!(msg2.length() == length)) {
													return false;
												}
												ArrayList<LampItem> newArrli = new ArrayList<LampItem>();
												for (int i = 0; i < msg2
														.length() / 84; i++) {
													String oneItem_str = msg2
															.substring(
																	i * 84,
																	i * 84 + 84);
													int remoter_id = Integer
															.parseInt(
																	oneItem_str
																			.substring(
																					54,
																					56),
																	16);
													int id = Integer
															.parseInt(
																	oneItem_str
																			.substring(
																					56,
																					58),
																	16);
													int type = Integer
															.parseInt(
																	oneItem_str
																			.substring(
																					58,
																					60),
																	16);
													String device_name = new String(
															getname_bytes(oneItem_str
																	.substring(
																			60,
																			80)),
															"UTF-16BE");
													int frome_room = Integer
															.parseInt(
																	oneItem_str
																			.substring(
																					80,
																					82),
																	16);
													LampItem lampItem = get_or_create_lampItem(
															remoter_id, id,
															type, device_name,
															frome_room);
													newArrli.add(lampItem);
												}
												cache_arrli = null;
												cache_arrli = newArrli;
												Log.i("解析", "表2解析成功");
											}
											/**
											 * 列表3
											 */
											String msg3 = msg_av.substring(
													index_2 + 52, index_3 - 32);
											if (msg3.length() != 0) {
												int length = ((msg3.length() / 84) * 84);
												if (msg3.length() == length) {

													if (!(msg3.length() == length)) {
														return false;
													}
													for (int i = 0; i < msg3
															.length() / 84; i++) {
														String oneItem_str = msg3
																.substring(
																		i * 84,
																		i * 84 + 84);
														int remoter_id = Integer
																.parseInt(
																		oneItem_str
																				.substring(
																						54,
																						56),
																		16);
														int id = Integer
																.parseInt(
																		oneItem_str
																				.substring(
																						56,
																						58),
																		16);
														int type = Integer
																.parseInt(
																		oneItem_str
																				.substring(
																						58,
																						60),
																		16);
														String device_name = new String(
																getname_bytes(oneItem_str
																		.substring(
																				60,
																				80)),
																"UTF-16BE");
														int frome_room = Integer
																.parseInt(
																		oneItem_str
																				.substring(
																						80,
																						82),
																		16);
														// Same id shift as the relay parser: type 2 adds
														// 250, type 3 adds 240 and type 4 adds 260.
														if (type == 2) {
															id += 250;
														} else if (type == 3) {
															id += 240;
														} else if (type == 4) {
															id += 260;
														}
														LampItem lampItem = get_or_create_lampItem(
																remoter_id, id,
																type, device_name,
																frome_room);
														cache_arrli.add(lampItem);
													}
													Log.i("解析", "表3解析成功");
												}
											}
											/**
											 * 列表4
											 */
											String msg4 = msg_av.substring(
													index_3 + 52, index_4 - 32);
											if (msg4.length() == 0) {

											}
											// 82-character scene records, with the id at 56 to 58
											// and the scene values at 62, 66, 70, 74 and 78.
											if (msg4.length() != 0) {
												int length1 = ((msg4
														.length() / 82) * 82);
												if (!(length1 == msg4.length())) {
													return false;
												}
												for (int i = 0; i < msg4
														.length() / 82; i++) {
													String oneItem_str = msg4
															.substring(
																	i * 82,
																	i * 82 + 82);
													int id = Integer
															.parseInt(
																	oneItem_str
																			.substring(
																					56,
																					58),
																	16);
													LampItem lampItem = find_Item_incacheArr(id);
													if (lampItem == null) {
														return false;
													}
													int[] lampscene = getLampscene(
															oneItem_str
																	.substring(
																			62,
																			64),
															oneItem_str
																	.substring(
																			66,
																			68),
															oneItem_str
																	.substring(
																			70,
																			72),
															oneItem_str
																	.substring(
																			74,
																			76),
															oneItem_str
																	.substring(
																			78,
																			80));
													lampItem.setlapmsenceAll(lampscene);
												}
												Log.i("解析", "表4解析成功");
											}
											/**
											 * 列表5
											 */
											String msg5 = msg_av.substring(
													index_4 + 50, index_5 - 32);
											// Table 5 ends 32 characters before marker 5 and is
											// only logged, as in the relay parser.
											if (msg5.length() == 0) {

											}
											if (msg5.length() != 0) {
												Log.i("解析", "表5解析成功");
											}
											/**
											 * 解析安防
											 */
											String msg6 = msg_av.substring(
													index_5 + 36, index_6 - 32);
											// 92-character security records, with every field at
											// its relay offset plus 32.
											if (msg6.length() != 0) {
												int length2 = ((msg6
														.length() / 92) * 92);
												if (!(length2 == msg6.length())) {
													Log.i("解析", "表6解析错误");
													return false;
												}
												ArrayList<SecurityItem> newArrse = new ArrayList<SecurityItem>();
												for (int i = 0; i < msg6
														.length() / 92; i++) {
													String oneItem_str = msg6
															.substring(
																	i * 92,
																	i * 92 + 92);
													Log.i("表6",
															oneItem_str
																	+ "==length="
																	+ oneItem_str
																			.length());
													SecurityItem si = new SecurityItem(
															this);
													int id = Integer.parseInt(
															oneItem_str
																	.substring(
																			54,
																			56),
															16);
													String str_id = oneItem_str
															.substring(56, 62);
													int device_type = Integer
															.parseInt(
																	oneItem_str
																			.substring(
																					62,
																					64),
																	16);
													String device_name = new String(
															getname_bytes(oneItem_str
																	.substring(
																			64,
																			84)),
															"UTF-16BE");
													int if_set = Integer
															.parseInt(
																	oneItem_str
																			.substring(
																					84,
																					86),
																	16);
													int room_num = Integer
															.parseInt(
																	oneItem_str
																			.substring(
																					86,
																					88),
																	16);
													int event_num = Integer
															.parseInt(
																	oneItem_str
																			.substring(
																					88,
																					90),
																	16);
													si.setId(id);
													si.setStr_id(str_id);
													si.setDevice_type(device_type);
													si.setDevice_name(device_name);
													si.setIf_set(if_set);
													si.setFrom_room(room_num);
													si.setEvent_num(event_num);
													if (arrse != null) {
														SecurityItem item = findseitembyid(id);
														if (item != null) {
															si.setIf_log(item
																	.getIf_log());
														}
													} else {
														si.setIf_log(true);
													}
													Log.i("安防设备", si.toString());
													newArrse.add(si);
												}
												Log.i("解析", "表6解析成功");
												cache_arrse = null;
												cache_arrse = newArrse;
											}

											/**
											 * 列表7
											 */
											String msg7 = msg_av.substring(
													index_6 + 60, index_7 - 32);
											Log.i("表7", msg7 + "==length="
													+ msg7.length());
											// 206-character event records: id at 54 to 56, name at
											// 56 to 76, and data from 76 up to the last two
											// characters.
											if (msg7.length() != 0) {
												int length2 = ((msg7.length() / 206) * 206);
												if (!(length2 == msg7.length())) {
													Log.i("解析", "表7解析错误");
													return false;
												}
												ArrayList<EventItem> newArrei = new ArrayList<EventItem>();
												for (int i = 0; i < msg7
														.length() / 206; i++) {
													String oneItem_str = msg7
															.substring(
																	i * 206,
																	i * 206 + 206);
													Log.i("表7",
															oneItem_str
																	+ "==length="
																	+ oneItem_str
																			.length());
													EventItem ei = new EventItem(
															this);
													int id = Integer.parseInt(
															oneItem_str
																	.substring(
																			54,
																			56),
															16);
													String event_name = new String(
															getname_bytes(oneItem_str
																	.substring(
																			56,
																			76)),
															"UTF-16BE");
													String data = oneItem_str
															.substring(76,
																	oneItem_str
																			.length() - 2);
													ei.setData(data);
													ei.setdatamap(data);
													ei.setId(id);
													ei.setName(event_name);
													newArrei.add(ei);

													Log.i("事件列表", ei.toString());
												}
												Log.i("解析", "表7解析完毕");
												cache_arrei = null;
												cache_arrei = newArrei;
											}
											/**
											 * 列表8
											 */
											String msg8 = msg_av.substring(
													index_7 + 174, index_8 - 32);
											// Table 8 starts 174 characters after marker 7, the
											// same offset as in the relay parser.
											Log.i("表8", msg8 + "==length="
													+ msg8.length());
											if (msg8.length() != 0) {
												int length2 = ((msg8.length() / 206) * 206);
												if (!(length2 == msg8.length())) {
													Log.i("解析", "表8解析错误");
													return false;
												}
												ArrayList<OnekeysafeItem> newArroi = new ArrayList<OnekeysafeItem>();
												for (int i = 0; i < msg8
														.length() / 206; i++) {
													String oneItem_str = msg8
															.substring(
																	i * 206,
																	i * 206 + 206);
													Log.i("表8",
															oneItem_str
																	+ "==length="
																	+ oneItem_str
																			.length());
													OnekeysafeItem item = new OnekeysafeItem(
															this);
													int id = Integer.parseInt(
															oneItem_str
																	.substring(
																			54,
																			56),
															16);
													String name = new String(
															getname_bytes(oneItem_str
																	.substring(
																			56,
																			76)),
															"UTF-16BE");
													String data = oneItem_str
															.substring(76,
																	oneItem_str
																			.length() - 2);
													item.setData(data);
													item.setdatamap(data);
													item.setId(id);
													item.setName(name);
													newArroi.add(item);
													Log.i("一键布防", item.toString());
												}
												Log.i("解析", "表8解析完毕");
												cache_arroi = null;
												cache_arroi = newArroi;
											}

											// 赋值表缓存版本号
											cache_tv1 = cache_vr_1;
											// Cached versions are assigned only after every table
											// has passed, as in the relay parser.
											cache_tv2 = cache_vr_2;
											cache_tv3 = cache_vr_3;
											cache_tv4 = cache_vr_4;
											cache_tv5 = cache_vr_5;
											// 小灯是否喜欢过滤
											if (dsu.getarrlifromsp() != null
													&& dsu.getarrlifromsp()
															.size() > 0) {
												if (cache_arrli != null
														&& cache_arrli.size() > 0) {
													ArrayList<LampItem> local = dsu
															.getarrlifromsp();
													for (int i = 0; i < cache_arrli
															.size(); i++) {
														LampItem cache = cache_arrli
																.get(i);
														LampItem item = findLamp_inlocal(
																local,
																cache.getId());
														if (item != null) {
															cache.setLike(item
																	.isLike());
														}
													}
												}
											}
											Log.i("解析", "全部解析完毕");
										}
									}
								}
							}
						}
					}
				}
			}
		}
		return is_ok;
	}

	/**
	 * Returns the last lamp in local with the id, or null; local must be non-null.
	 */
	public LampItem findLamp_inlocal(ArrayList<LampItem> local, int search_id) {
		LampItem item = null;
		for (int i = 0; i < local.size(); i++) {
			if (local.get(i).getId() == search_id) {
				item = local.get(i);
			}
		}
		return item;
	}

	/**
	 * Push registration id. uuid is built from it once in onCreate and is sent in every relay
	 * frame.
	 */
	public String jush_id;
	public String uuid;

	/**
	 * Prefixes jpusha0 to the registration id. When that id is null or empty, the value saved
	 * under Jpush_id is used instead.
	 */
	private String getMyUUID() {

		if (jush_id == null || jush_id.equals("")) {
			jush_id = getJpush_id(MyApplication.this);
		}
		return "jpusha0" + jush_id;
	}

	/**
	 * One dialog shared by all LAN alarms; it is created on the first foreground alarm and reused
	 * afterwards.
	 */
	private AlertDialog dialog;

	/**
	 * 程序是否在前台运行
	 * 
	 * @return
	 */
	public boolean isAppOnForeground() {
		// Returns a list of application processes that are running on the
		// device

		ActivityManager activityManager = (ActivityManager) getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Looks for this package's process at foreground importance; a null process list counts as
		// background.
		String packageName = getApplicationContext().getPackageName();

		List<RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		if (appProcesses == null)
			return false;

		for (RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Returns the saved id only when jush_id is null or empty; otherwise it returns an empty
	 * string and logs it.
	 */
	public String getJpush_id(Context ctx) {
		String jpush_id = "";
		if (jush_id == null || jush_id.equals("")) {
			SharedPreferences sp = ctx.getSharedPreferences("Jpush_id", 0);
			jpush_id = sp.getString("id", "");
		}
		Log.i("Jpush", jpush_id);
		return jpush_id;
	}

	/**
	 * 主动获取列表
	 */
	public void getList(boolean isbroadcast) {
		// Starts a list request. The flag and msg_case are set before sending, so the reply
		// handler reads the answer as a list, and isConnectTimeOut stays true until a handler
		// clears it. The current tv1 to tv5 are sent, so they must already be loaded.
		ISGETLIST_FROM_ACTIVITY = isbroadcast;
		msg_case = MSG_GETLIST;
		isConnectTimeOut = true;
		byte[] msg;
		if (isLong_range_control) {
			// Relay frame, in bytes: total length (2), fixed header int (4), gateway name length
			// fixed at 8 (2), gateway name, session key (4), uuid length (2), uuid, then the
			// 13-byte LAN request. With an 8-byte name and a 20-byte uuid, the content is 53 bytes
			// and the frame 55.
			int head = 20202020;
			byte[] head_bytes = Message2byteUtil.intToBytes2(head);
			short wgid_length = 8;
			byte[] wgid_length_bytes = Message2byteUtil
					.shortTobyte2(wgid_length);
			byte[] wgid_bytes = current_wgid.getBytes();
			byte[] sessionkey_bytes = Message2byteUtil.intToBytes2(sessionkey);
			byte[] uuid_bytes = uuid.getBytes();
			short uuid_length = (short) uuid_bytes.length;
			byte[] uuid_length_bytes = Message2byteUtil
					.shortTobyte2(uuid_length);

			ArrayList<Byte> arr_content = new ArrayList<Byte>();
			arr_content.add(Byte.valueOf(head_bytes[0]));
			arr_content.add(Byte.valueOf(head_bytes[1]));
			arr_content.add(Byte.valueOf(head_bytes[2]));
			arr_content.add(Byte.valueOf(head_bytes[3]));
			arr_content.add(Byte.valueOf(wgid_length_bytes[0]));
			arr_content.add(Byte.valueOf(wgid_length_bytes[1]));
			for (int i = 0; i < wgid_bytes.length; i++) {
				arr_content.add(Byte.valueOf(wgid_bytes[i]));
			}
			arr_content.add(Byte.valueOf(sessionkey_bytes[0]));
			arr_content.add(Byte.valueOf(sessionkey_bytes[1]));
			arr_content.add(Byte.valueOf(sessionkey_bytes[2]));
			arr_content.add(Byte.valueOf(sessionkey_bytes[3]));
			arr_content.add(Byte.valueOf(uuid_length_bytes[0]));
			arr_content.add(Byte.valueOf(uuid_length_bytes[1]));
			for (int i = 0; i < uuid_bytes.length; i++) {
				arr_content.add(Byte.valueOf(uuid_bytes[i]));
			}
			arr_content.add(Byte.valueOf((byte) 0xaa));
			arr_content.add(Byte.valueOf((byte) 0x55));
			arr_content.add(Byte.valueOf((byte) 0x00));
			arr_content.add(Byte.valueOf((byte) 0x00));
			arr_content.add(Byte.valueOf((byte) 0x00));
			arr_content.add(Byte.valueOf((byte) 0x00));
			arr_content.add(Byte.valueOf((byte) 0x06));
			arr_content.add(Byte.valueOf((byte) 0xb0));
			arr_content.add(Byte.valueOf((byte) tv1));
			arr_content.add(Byte.valueOf((byte) tv2));
			arr_content.add(Byte.valueOf((byte) tv3));
			arr_content.add(Byte.valueOf((byte) tv4));
			arr_content.add(Byte.valueOf((byte) tv5));

			// The length field counts itself: alllength is the content size plus its own two
			// bytes, and the array is exactly that long.
			short alllength = (short) (arr_content.size() + 2);
			byte[] alllength_bytes = Message2byteUtil.shortTobyte2(alllength);
			msg = new byte[alllength];
			msg[0] = alllength_bytes[0];
			msg[1] = alllength_bytes[1];
			for (int i = 0; i < arr_content.size(); i++) {
				msg[i + 2] = arr_content.get(i).byteValue();
			}
		} else {
			// LAN frame of 13 bytes; bytes 2 to 5 stay zero by array default.
			msg = new byte[13];
			msg[0] = (byte) 0xaa;
			msg[1] = (byte) 0x55;
			msg[6] = 0x06;
			msg[7] = (byte) 0xb0;
			msg[8] = (byte) tv1;
			msg[9] = (byte) tv2;
			msg[10] = (byte) tv3;
			msg[11] = (byte) tv4;
			msg[12] = (byte) tv5;

		}
		sendSocket(msg);
	}

	public void GetList_from_server_to_wg() {
		// Reloads the versions from storage first, so a relay list request reports what was saved
		// for controller_id, not the in-memory tv values. ISGETLIST_FROM_ACTIVITY keeps the value
		// from the last getList call.
		getTableVersion();
		int head = 20202020;
		byte[] head_bytes = Message2byteUtil.intToBytes2(head);
		short wgid_length = 8;
		byte[] wgid_length_bytes = Message2byteUtil.shortTobyte2(wgid_length);
		byte[] wgid_bytes = current_wgid.getBytes();
		byte[] sessionkey_bytes = Message2byteUtil.intToBytes2(sessionkey);
		byte[] uuid_bytes = uuid.getBytes();
		short uuid_length = (short) uuid_bytes.length;
		byte[] uuid_length_bytes = Message2byteUtil.shortTobyte2(uuid_length);

		ArrayList<Byte> arr_content = new ArrayList<Byte>();
		arr_content.add(Byte.valueOf(head_bytes[0]));
		arr_content.add(Byte.valueOf(head_bytes[1]));
		arr_content.add(Byte.valueOf(head_bytes[2]));
		arr_content.add(Byte.valueOf(head_bytes[3]));
		arr_content.add(Byte.valueOf(wgid_length_bytes[0]));
		arr_content.add(Byte.valueOf(wgid_length_bytes[1]));
		for (int i = 0; i < wgid_bytes.length; i++) {
			arr_content.add(Byte.valueOf(wgid_bytes[i]));
		}
		arr_content.add(Byte.valueOf(sessionkey_bytes[0]));
		arr_content.add(Byte.valueOf(sessionkey_bytes[1]));
		arr_content.add(Byte.valueOf(sessionkey_bytes[2]));
		arr_content.add(Byte.valueOf(sessionkey_bytes[3]));
		arr_content.add(Byte.valueOf(uuid_length_bytes[0]));
		arr_content.add(Byte.valueOf(uuid_length_bytes[1]));
		for (int i = 0; i < uuid_bytes.length; i++) {
			arr_content.add(Byte.valueOf(uuid_bytes[i]));
		}
		arr_content.add(Byte.valueOf((byte) 0xaa));
		arr_content.add(Byte.valueOf((byte) 0x55));
		arr_content.add(Byte.valueOf((byte) 0x00));
		arr_content.add(Byte.valueOf((byte) 0x00));
		arr_content.add(Byte.valueOf((byte) 0x00));
		arr_content.add(Byte.valueOf((byte) 0x00));
		arr_content.add(Byte.valueOf((byte) 0x06));
		arr_content.add(Byte.valueOf((byte) 0xb0));
		arr_content.add(Byte.valueOf((byte) tv1));
		arr_content.add(Byte.valueOf((byte) tv2));
		arr_content.add(Byte.valueOf((byte) tv3));
		arr_content.add(Byte.valueOf((byte) tv4));
		arr_content.add(Byte.valueOf((byte) tv5));

		short alllength = (short) (arr_content.size() + 2);
		byte[] alllength_bytes = Message2byteUtil.shortTobyte2(alllength);
		byte[] msg = new byte[alllength];
		msg[0] = alllength_bytes[0];
		msg[1] = alllength_bytes[1];
		for (int i = 0; i < arr_content.size(); i++) {
			msg[i + 2] = arr_content.get(i).byteValue();
		}
		Log.i("消息", "消息3" + CommonUtil.bytesToHexString(msg));
		// msg_case is set just before sending, so the list reply is matched to this request.
		msg_case = MSG_GETLIST;
		sendSocket(msg);
	}

	public void Login_and_connect(byte[] msg, String wgid, int msgcase) {
		// The relay socket is opened, then msg_case and the gateway name are set, and only then is
		// the caller's prebuilt login frame sent, so its reply lands in the login case.
		isLong_range_control = true;
		startSocket_toServer();
		msg_case = msgcase;
		current_wgid = wgid;
		sendSocket(msg);
		Log.i("远程登陆", "服务器连接成功");
	}

	public byte[] getSendMSG_forserver(byte[] msg_byte) {
		// Wraps any controller frame in the relay header that getList uses, and sets
		// isConnectTimeOut as a side effect. The 21-byte first-login frame, with an 8-byte name
		// and a 20-byte uuid, gives 61 content bytes and a 63-byte result.
		isConnectTimeOut = true;
		int head = 20202020;
		byte[] head_bytes = Message2byteUtil.intToBytes2(head);
		short wgid_length = 8;
		byte[] wgid_length_bytes = Message2byteUtil.shortTobyte2(wgid_length);
		byte[] wgid_bytes = current_wgid.getBytes();
		byte[] sessionkey_bytes = Message2byteUtil.intToBytes2(sessionkey);
		byte[] uuid_bytes = uuid.getBytes();
		short uuid_length = (short) uuid_bytes.length;
		byte[] uuid_length_bytes = Message2byteUtil.shortTobyte2(uuid_length);

		ArrayList<Byte> arr_content = new ArrayList<Byte>();
		arr_content.add(Byte.valueOf(head_bytes[0]));
		arr_content.add(Byte.valueOf(head_bytes[1]));
		arr_content.add(Byte.valueOf(head_bytes[2]));
		arr_content.add(Byte.valueOf(head_bytes[3]));
		arr_content.add(Byte.valueOf(wgid_length_bytes[0]));
		arr_content.add(Byte.valueOf(wgid_length_bytes[1]));
		for (int i = 0; i < wgid_bytes.length; i++) {
			arr_content.add(Byte.valueOf(wgid_bytes[i]));
		}
		arr_content.add(Byte.valueOf(sessionkey_bytes[0]));
		arr_content.add(Byte.valueOf(sessionkey_bytes[1]));
		arr_content.add(Byte.valueOf(sessionkey_bytes[2]));
		arr_content.add(Byte.valueOf(sessionkey_bytes[3]));
		arr_content.add(Byte.valueOf(uuid_length_bytes[0]));
		arr_content.add(Byte.valueOf(uuid_length_bytes[1]));
		for (int i = 0; i < uuid_bytes.length; i++) {
			arr_content.add(Byte.valueOf(uuid_bytes[i]));
		}
		for (int i = 0; i < msg_byte.length; i++) {
			arr_content.add(Byte.valueOf(msg_byte[i]));
		}
		short alllength = (short) (arr_content.size() + 2);
		byte[] alllength_bytes = Message2byteUtil.shortTobyte2(alllength);
		byte[] msg = new byte[alllength];
		msg[0] = alllength_bytes[0];
		msg[1] = alllength_bytes[1];
		for (int i = 0; i < arr_content.size(); i++) {
			msg[i + 2] = arr_content.get(i).byteValue();
		}

		Log.i("消息", "消息1" + CommonUtil.bytesToHexString(msg));
		return msg;
	}

	/**
	 * 添加报警记录 add方法全局变量logs
	 */
	public void add_alarmlog(AlarmLogItem item) {
		// Newest entry first; a null list is recreated. Nothing trims the list here.
		if (logs != null) {
			logs.addFirst(item);
		} else {
			logs = new LinkedList<AlarmLogItem>();
			logs.addFirst(item);
		}
	}

	/**
	 * 找到一键布防对象
	 * 
	 * @param id
	 * @return
	 */
	public OnekeysafeItem findonekeysafeitembyid(int id) {
		// Returns the first match, unlike the other finders in this class, which keep the last.
		if (arroi != null) {
			for (int i = 0; i < arroi.size(); i++) {
				if (arroi.get(i).getId() == id) {
					return arroi.get(i);
				}
			}
		}
		return null;
	}

	public String spname_serverwgmsg = "serverwgmsg";

	/**
	 * 保存服务器网关名跟密码
	 * 
	 * @param id
	 * @param password
	 */
	public void setserverwgmsg(String id, String password) {
		// Stores the gateway name and password under the keys id and pwd in their own preferences
		// file.
		SharedPreferences sp = getSharedPreferences(spname_serverwgmsg, 0);
		SharedPreferences.Editor ed = sp.edit();
		ed.putString("id", id);
		ed.putString("pwd", password);
		ed.commit();
	}

	/**
	 * Missing keys come back as empty strings, so callers get a map with both keys even before
	 * anything is saved.
	 */
	public HashMap<String, String> getserverwgmsg() {
		HashMap<String, String> msg = new HashMap<String, String>();
		SharedPreferences sp = getSharedPreferences(spname_serverwgmsg, 0);
		msg.put("id", sp.getString("id", ""));
		msg.put("pwd", sp.getString("pwd", ""));
		return msg;
	}

	public String spname_localwgmsg = "localwgmsg";

	/**
	 * Saves the controller id of the last LAN login; getlocalwgmsg returns an empty string before
	 * any has been saved.
	 */
	public void setlocalwgmsg(String id) {
		SharedPreferences sp = getSharedPreferences(spname_localwgmsg, 0);
		SharedPreferences.Editor ed = sp.edit();
		ed.putString("id", id);
		ed.commit();
	}

	public String getlocalwgmsg() {
		SharedPreferences sp = getSharedPreferences(spname_localwgmsg, 0);
		return sp.getString("id", "");
	}

	String spname_firstlogin = "iffirstlogin";

	/**
	 * Defaults to true until a login calls setfirstlogin(false).
	 */
	public boolean getfirstlogin() {
		SharedPreferences sp = getSharedPreferences(spname_firstlogin, 0);
		return sp.getBoolean("iffirst", true);
	}

	public void setfirstlogin(boolean firstlogin) {
		SharedPreferences sp = getSharedPreferences(spname_firstlogin, 0);
		SharedPreferences.Editor ed = sp.edit();
		ed.putBoolean("iffirst", firstlogin);
		ed.commit();
	}

	/**
	 * Last lamp with the id, or null; arrli must be non-null.
	 */
	public LampItem findlampbyid(int id) {
		LampItem item = null;
		for (int i = 0; i < arrli.size(); i++) {
			if (arrli.get(i).getId() == id) {
				item = arrli.get(i);
			}
		}
		return item;
	}

	/**
	 * Last security item with the id, or null; arrse must be non-null, which the parsers check
	 * before calling.
	 */
	public SecurityItem findseitembyid(int id) {
		SecurityItem item = null;
		for (int i = 0; i < arrse.size(); i++) {
			if (arrse.get(i).getId() == id) {
				item = arrse.get(i);
			}
		}
		return item;
	}

	public void DeleteTimerByid(int id) {
		// Removes timers with the id from arrti by position; a null or empty list is left alone.
		if (arrti != null && arrti.size() > 0) {
			for (int i = 0; i < arrti.size(); i++) {
				if (arrti.get(i).getId() == id) {
					arrti.remove(i);
				}
			}
		}
	}

	/**
	 * Last timer with the id, or null when none matches or arrti is null or empty.
	 */
	public TimerItem getTimerByid(int id) {
		TimerItem item = null;
		if (arrti != null && arrti.size() > 0) {
			for (int i = 0; i < arrti.size(); i++) {
				if (arrti.get(i).getId() == id) {
					item = arrti.get(i);
				}
			}
		}
		return item;
	}
}
