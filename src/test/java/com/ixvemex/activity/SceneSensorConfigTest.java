/*
 * Robolectric tests that drive the scene, sensor, event and arming-profile screens opened from the
 * settings screen. They check both the lines the gateway logs and the app's in-memory lists
 * (arrli, arrsi, arrse, arrei, arroi). Each flow runs in the same order: store records on the
 * gateway, call reload, open screens with the Loopback helpers and act, wait for the confirming
 * toast, then reload again before reading the lists. The helpers sensor, event and profile each
 * turn a stored item into one comparable string. saveTimesOut and addAfterRestart set up the
 * lost-frame and stop-restart cases.
 */
package com.ixvemex.activity;

import static com.ixvemex.Loopback.find;
import static com.ixvemex.Loopback.open;
import static com.ixvemex.Loopback.record;
import static com.ixvemex.Loopback.row;
import static com.ixvemex.Loopback.tap;
import static com.ixvemex.Loopback.toast;
import static com.ixvemex.Loopback.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;

import com.ixvemex.Loopback;
import com.ixvemex.R;
import com.ixvemex.model.SecurityItem;
import com.ixvemex.util.SocThread;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

import kankan.wheel.widget.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Scenes, sensors, events and one-key arming profiles, from the settings screen to the gateway stand-in and back. */
public class SceneSensorConfigTest extends FromSettings {

	/**
	 * Stores one device and opens the editor of the second scene (row index 1). It presses the
	 * device's two buttons, each followed by its own toast, then saves a new icon and name. The
	 * closing assertions run after a second reload, so they check what the app holds after loading
	 * again, not the editor's fields.
	 */
	@Test
	public void sceneNameIconAndDevices() throws Exception {
		gateway.store(record(2, 1, 1, 1, "台灯", 1));
		reload();
		Activity list = open(config, "场景管理");
		Activity edit = row(list, (ListView) list.findViewById(R.id.lv_sceneconfig), 1);
		ListView devices = (ListView) edit.findViewById(R.id.lv_lampforscene);
		// The first button logs an off line and the second an on line; the containsAll check below
		// does not fix their order.
		click(devices, 0, R.id.bt_sceneaddlamp);
		toast("场景设置成功");
		click(devices, 0, R.id.bt_lamp4scene);
		toast("场景设置成功");
		assertTrue(gateway.log().containsAll(Arrays.asList("scene 1 device 1 off", "scene 1 device 1 on")));
		// Wheel index 4 becomes the stored icon position, which the last assertion reads back as
		// "派对 4".
		pick(edit, edit.findViewById(R.id.img_sceneicon), p -> ((WheelView) p.findViewById(R.id.weelseceneicon)).setCurrentItem(4), "确定");
		type(edit, R.id.et_scenename, "派对");
		tap(edit, "保存");
		// The list screen shows the new name only after the save round trip, so this polls for up
		// to 3000 ms instead of checking at once.
		assertTrue(Loopback.waitFor(() -> find(list, "派对") != null, 3000));

		reload();
		assertEquals(1, app.arrli.get(0).getlampsence(1));
		assertEquals("派对 4", app.arrsi.get(1).getSname() + " " + app.arrsi.get(1).getImgposition());
	}

	/**
	 * Walks one sensor through add, edit and delete. With wheel index 2 the stored type reads back
	 * as e9 in hex. Row 0 of the event picker links event 1, the only event stored. After the
	 * single tap on 触发报警 the stored alarm field reads 0.
	 */
	@Test
	public void addEditDeleteSensor() throws Exception {
		gateway.store(record(7, 1, "回家"));
		reload();
		Activity add = open(open(config, "安防管理"), "添加");
		pick(add, "设备类型", p -> ((WheelView) p.findViewById(R.id.weelsecurity)).setCurrentItem(2), "确定");
		pick(add, "所属房间", p -> { }, "确定");
		pick(add, "联动事件", p -> item(p, R.id.lv_lampselectroom, 0), null);
		type(add, R.id.et_lampname, "前门");
		tap(add, "触发报警");
		submit(add, "保存", "操作成功", "sensor 1 added");
		assertEquals("前门 type e9 room 1 event 1 alarm 0", sensor(0));

		// the scene list leaves the sensors in place
		tap(open(config, "场景管理"), "返回");
		Activity list = open(config, "安防管理");
		ListView lv = (ListView) list.findViewById(R.id.lv_securityconfig);
		assertEquals(1, lv.getCount());

		Activity edit = row(list, lv, 0);
		type(edit, R.id.et_lampname, "后门");
		// Choosing 不设置 clears the link, so the edited sensor reads event 0.
		pick(edit, "联动事件", p -> { }, "不设置");
		submit(edit, "保存", "操作成功", "sensor 1 changed");
		assertEquals("后门 type e9 room 1 event 0 alarm 0", sensor(0));

		// The delete also goes through submit, so the lists are reloaded before the arming-profile
		// screen counts its rows.
		submit(row(list, lv, 0), "删除", "删除成功", "sensor 1 deleted");
		// with no sensor left, a profile lists none
		Activity safe = open(open(config, "布防管理"), "添加");
		assertEquals(0, ((ListView) safe.findViewById(R.id.lv_event)).getCount());
	}

	/**
	 * checksTypeRoomAndName comes from the base class. The log holds only the one room line, which
	 * shows that none of the refused inputs sent a sensor to the gateway.
	 */
	@Test
	public void sensorChecks() throws Exception {
		checksTypeRoomAndName(open(open(config, "安防管理"), "添加"), "前门门磁探测");
		assertEquals("[room 1 added]", gateway.log().toString());
	}

	/**
	 * The event's data map is printed through the event helper, so its keys come in ascending
	 * order. After adding, key 1 and key 242 both hold 0b. Pressing the device's first button
	 * again in the editor removes key 1 and leaves only 242.
	 */
	@Test
	public void addEditDeleteEvent() throws Exception {
		gateway.store(record(2, 1, 1, 1, "台灯", 1));
		reload();
		Activity list = open(config, "事件管理");
		Activity add = open(list, "添加");
		ListView devices = (ListView) add.findViewById(R.id.lv_event);
		click(devices, 0, R.id.bt_sceneaddlamp);
		click(devices, 0, R.id.bt_lamp4scene);
		// Before going on, the test waits up to 5000 ms for the gateway's on line and for msg_case
		// to read -1.
		assertTrue(Loopback.waitFor(() -> gateway.log().contains("device 1 on") && app.msg_case == -1, 5000));
		tap(add, "会客");
		type(add, R.id.et_eventname, "回家");
		submit(add, "保存", "增加成功", "event 1 added");
		assertEquals("回家 {1=0b, 242=0b}", event(0));

		ListView lv = (ListView) list.findViewById(R.id.lv_eventconfig);
		Activity edit = row(list, lv, 0);
		click((ListView) edit.findViewById(R.id.lv_event), 0, R.id.bt_sceneaddlamp);
		submit(edit, "保存", "修改成功", "event 1 changed");
		assertEquals("回家 {242=0b}", event(0));

		submit(row(list, lv, 0), "删除", "删除成功", "event 1 deleted");
		// with no event left, a sensor's event picker lists none
		Activity sensor = open(open(config, "安防管理"), "添加");
		// The event picker is opened from a fresh add screen, so its row count reflects the reload
		// done after the delete.
		Activity picker = open(sensor, "联动事件");
		assertEquals(0, ((ListView) picker.findViewById(R.id.lv_lampselectroom)).getCount());
	}

	/**
	 * The stored sensor links event 1, so deleting that event is refused with a toast that names
	 * the sensor. The toast text holds NUL characters, which are stripped before comparing. A
	 * six-character name is refused as too long. The log still lists only the three seeded
	 * records, so neither refusal reached the gateway.
	 */
	@Test
	public void eventChecks() throws Exception {
		gateway.store(record(7, 1, "回家"));
		gateway.store(record(6, 1, 0x1a, 0x2b, 1, 0xe9, "前门", 1, 1, 1));
		reload();
		Activity list = open(config, "事件管理");
		Activity edit = row(list, (ListView) list.findViewById(R.id.lv_eventconfig), 0);
		tap(edit, "删除");
		assertEquals("前门设置了此事件无法删除", ShadowToast.getTextOfLatestToast().replace("\0", ""));
		type(edit, R.id.et_eventname, "回家开灯开窗");
		tap(edit, "保存");
		assertEquals("名字长度不能超过5个字", ShadowToast.getTextOfLatestToast());
		assertEquals("[room 1 added, event 1 added, sensor 1 added]", gateway.log().toString());
	}

	/**
	 * The profile map has key 1 for the one stored sensor. Pressing both buttons on the add screen
	 * stores 00, and pressing only the second button in the editor turns it into 01.
	 */
	@Test
	public void addEditDeleteProfile() throws Exception {
		gateway.store(record(6, 1, 0x1a, 0x2b, 1, 0xe9, "前门", 1, 1, 0));
		reload();
		Activity list = open(config, "布防管理");
		Activity add = open(list, "添加");
		ListView sensors = (ListView) add.findViewById(R.id.lv_event);
		click(sensors, 0, R.id.bt_sceneaddlamp);
		click(sensors, 0, R.id.bt_lamp4scene);
		type(add, R.id.et_eventname, "夜间");
		submit(add, "保存", "增加成功", "onekey 1 added");
		assertEquals("夜间 {1=00}", profile(0));

		ListView lv = (ListView) list.findViewById(R.id.lv_securityconfig);
		Activity edit = row(list, lv, 0);
		click((ListView) edit.findViewById(R.id.lv_event), 0, R.id.bt_lamp4scene);
		submit(edit, "保存", "修改成功", "onekey 1 changed");
		assertEquals("夜间 {1=01}", profile(0));

		submit(row(list, lv, 0), "删除", "删除成功", "onekey 1 deleted");
		// with no profile left, the main screen still arms every sensor
		item(main, R.id.lv_onekeysafe, 0);
		// The dialog's negative button is the one that makes the gateway log arming of all sensors
		// here.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Loopback.waitLog(gateway, "onekey all armed");
	}

	/**
	 * First checks the five-character name limit on the add screen. It then seeds six profiles,
	 * and the list's add button refuses. Seven log lines means the six stored profiles plus the
	 * one line already there, so neither refused tap reached the gateway.
	 */
	@Test
	public void profileChecks() throws Exception {
		Activity list = open(config, "布防管理");
		Activity add = open(list, "添加");
		type(add, R.id.et_eventname, "全部门窗布防");
		tap(add, "保存");
		assertEquals("名字长度不能超过5个字", ShadowToast.getTextOfLatestToast());
		tap(add, "返回");
		// Six stored profiles are enough for the add button to report the list as full.
		for (int id = 1; id <= 6; id++) {
			gateway.store(record(8, id, "布防" + id));
		}
		reload();
		tap(list, "添加");
		assertEquals("布防设置已满，请删后再添加", ShadowToast.getTextOfLatestToast());
		assertEquals(7, gateway.log().size());
	}

	/** Clicks a view in a list's row, as a user taps it. */
	static void click(ListView list, int position, int id) {
		// getChildAt counts laid-out rows, so position is the row's index among the visible
		// children, not the adapter position.
		Loopback.click(list.getChildAt(position).findViewById(id));
	}

	/** Taps the button, waits for the toast telling the gateway's answer, checks its last line and reloads the tables. */
	void submit(Activity a, String button, String toast, String line) throws Exception {
		tap(a, button);
		toast(toast);
		// Only the last log line is checked, so earlier lines from the same flow are not compared
		// here.
		assertEquals(line, gateway.log().get(gateway.log().size() - 1));
		// Reloading after every submit is what lets the sensor, event and profile helpers read the
		// stored state.
		reload();
	}

	/**
	 * Builds one line from the app's sensor list: trimmed name, type in lowercase hex (0xe9 prints
	 * as e9), room, event and alarm fields.
	 */
	String sensor(int i) {
		SecurityItem s = app.arrse.get(i);
		return s.getDevice_name().trim() + " type " + Integer.toHexString(s.getDevice_type()) + " room " + s.getFrom_room()
				+ " event " + s.getEvent_num() + " alarm " + s.getIf_set();
	}

	/**
	 * The TreeMap sorts the keys so the printed map does not depend on the app's map order, for
	 * example {1=0b, 242=0b}.
	 */
	String event(int i) {
		return app.arrei.get(i).getName().trim() + " " + new TreeMap<>(app.arrei.get(i).getdatamap());
	}

	/**
	 * Same form as event, read from the arming-profile list arroi.
	 */
	String profile(int i) {
		return app.arroi.get(i).getName().trim() + " " + new TreeMap<>(app.arroi.get(i).getdatamap());
	}

	/**
	 * Puts each of the five add screens through a stop and restart before saving. It then checks
	 * that the single reply adds one item and raises the table versions by one. The final log has
	 * two room lines because the first one is there before the test starts.
	 */
	@Test
	public void eachAddScreenAddsOnceAfterARestart() throws Exception {
		ActivityController<AddRoomActivity> room = addAfterRestart(open(config, "房间管理"), AddRoomActivity.class);
		type(room.get(), R.id.et_roomname, "书房");
		addsOnce(room, "操作成功", app.arrri);

		ActivityController<AddLampActivity> lamp = addAfterRestart(open(config, "设备管理"), AddLampActivity.class);
		pick(lamp.get(), "设备类型", p -> { }, "确定");
		pick(lamp.get(), "所属房间", p -> { }, "确定");
		type(lamp.get(), R.id.et_lampname, "台灯");
		addsOnce(lamp, "操作成功", app.arrli);

		ActivityController<AddSecurityActivity> sensor = addAfterRestart(open(config, "安防管理"), AddSecurityActivity.class);
		pick(sensor.get(), "设备类型", p -> { }, "确定");
		pick(sensor.get(), "所属房间", p -> { }, "确定");
		type(sensor.get(), R.id.et_lampname, "前门");
		addsOnce(sensor, "操作成功", app.arrse);

		ActivityController<AddEventActivity> event = addAfterRestart(open(config, "事件管理"), AddEventActivity.class);
		type(event.get(), R.id.et_eventname, "回家");
		addsOnce(event, "增加成功", app.arrei);

		ActivityController<AddSafeActivity> profile = addAfterRestart(open(config, "布防管理"), AddSafeActivity.class);
		type(profile.get(), R.id.et_eventname, "夜间");
		addsOnce(profile, "增加成功", app.arroi);
		assertEquals("[room 1 added, room 2 added, device 1 added, sensor 1 added, event 1 added, onekey 1 added]",
				gateway.log().toString());
	}

	/**
	 * The first save is lost and times out, and the second save on the same screen must still add
	 * sensor 1. Unlike the earlier sensor add, 触发报警 is not tapped here, and the stored alarm field
	 * reads 1.
	 */
	@Test
	public void sensorAddsAgainAfterATimeout() throws Exception {
		Activity add = open(open(config, "安防管理"), "添加");
		pick(add, "设备类型", p -> ((WheelView) p.findViewById(R.id.weelsecurity)).setCurrentItem(2), "确定");
		pick(add, "所属房间", p -> { }, "确定");
		type(add, R.id.et_lampname, "前门");
		saveTimesOut(add);
		tap(add, "保存");
		// the clock stands still until the gateway has the add, so that a slow machine's answer still beats the time-out
		for (long end = System.currentTimeMillis() + 8000; !gateway.log().contains("sensor 1 added") && System.currentTimeMillis() < end;)
			Thread.sleep(20);
		// If the add never reaches the log within 8000 ms, the loop ends anyway and this toast
		// check is what fails.
		toast("操作成功");
		assertEquals("sensor 1 added", gateway.log().get(gateway.log().size() - 1));
		assertEquals("前门 type e9 room 1 event 0 alarm 1", sensor(0));
	}

	/** Taps save while the frame is lost (a connection thread that never runs): the save times out. */
	void saveTimesOut(Activity a) {
		// The working connection thread is kept so it can be put back after the timeout, for the
		// later taps of the calling test.
		SocThread connected = app.socketThread;
		app.socketThread = new SocThread(null, null, app, "127.0.0.2", 8266);
		tap(a, "保存");
		// Eleven seconds of main-looper time pass at once, past the save's timeout, so the 操作超时
		// toast shows without a real wait.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		assertEquals("操作超时", ShadowToast.getTextOfLatestToast());
		app.socketThread = connected;
	}

	/** Opens the add screen from the list's button, then stops and starts it again, as leaving for a picker does. */
	static <T extends Activity> ActivityController<T> addAfterRestart(Activity list, Class<T> type) {
		// Clearing first makes getNextStartedActivity return the intent the tap starts, not an
		// older one.
		shadowOf(list).clearNextStartedActivities();
		tap(list, "添加");
		ActivityController<T> c = Robolectric.buildActivity(type, shadowOf(list).getNextStartedActivity()).setup();
		// The pause-stop-restart-start-resume cycle runs the screen's lifecycle callbacks a second
		// time before the save. addsOnce then checks that one reply still counts once.
		return c.pause().stop().restart().start().resume();
	}

	/** Taps save: the gateway's one answer adds the item once and bumps a table version once. */
	void addsOnce(ActivityController<? extends Activity> add, String toast, List<?> items) throws Exception {
		// The five table versions are summed so the check need not know which table this item
		// uses; the sum must rise by exactly one.
		int n = items.size(), versions = app.tv1 + app.tv2 + app.tv3 + app.tv4 + app.tv5;
		tap(add.get(), "保存");
		toast(toast);
		assertEquals(n + 1, items.size());
		assertEquals(versions + 1, app.tv1 + app.tv2 + app.tv3 + app.tv4 + app.tv5);
		add.pause().stop().destroy();
	}

	/**
	 * Tries edits that are refused or abandoned and checks that the stored items are unchanged.
	 * The first room keeps 我的房间 with type 0 despite the new icon and the six-character name. The
	 * sensor keeps type e9, room 2, event 1 and alarm 1.
	 */
	@Test
	public void refusedEditsLeaveTheItem() throws Exception {
		gateway.store(record(1, 2, "书房"));
		gateway.store(record(6, 1, 0x1a, 0x2b, 1, 0xe9, "前门", 1, 2, 1));
		reload();
		Activity rooms = open(config, "房间管理");
		Activity room = row(rooms, (ListView) rooms.findViewById(R.id.lv_roomconfig), 0);
		pick(room, "房间图标", p -> ((WheelView) p.findViewById(R.id.weelicon)).setCurrentItem(2), "确定");
		type(room, R.id.et_roomname, "我的大房间呀");
		tap(room, "保存");
		assertEquals("房间名最多不得超过5个字", ShadowToast.getTextOfLatestToast());
		tap(room, "返回");
		assertEquals("我的房间 0", app.arrri.get(0).getRoomName().trim() + " " + app.arrri.get(0).getRoomType());

		// a new type, room and alarm with a name too long, then a new type left unsaved
		Activity sensors = open(config, "安防管理");
		ListView lv = (ListView) sensors.findViewById(R.id.lv_securityconfig);
		Activity edit = row(sensors, lv, 0);
		pick(edit, "设备类型", p -> ((WheelView) p.findViewById(R.id.weelsecurity)).setCurrentItem(3), "确定");
		pick(edit, "所属房间", p -> ((WheelView) p.findViewById(R.id.weelroom)).setCurrentItem(0), "确定");
		tap(edit, "触发报警");
		type(edit, R.id.et_lampname, "前门门磁探测");
		tap(edit, "保存");
		assertEquals("设备名最多不得超过5个字", ShadowToast.getTextOfLatestToast());
		tap(edit, "返回");
		// A second edit screen changes only the type and leaves with 返回 without saving; the record
		// after it still shows type e9.
		pick(edit = row(sensors, lv, 0), "设备类型", p -> ((WheelView) p.findViewById(R.id.weelsecurity)).setCurrentItem(3), "确定");
		tap(edit, "返回");
		assertEquals("前门 type e9 room 2 event 1 alarm 1", sensor(0));
		tap(row(sensors, lv, 0), "返回");
	}

	/**
	 * The alarm toggle on the edit screen must not reach the stored record when its modify times
	 * out, so the alarm field stays 0.
	 */
	@Test
	public void lostModifyLeavesTheAlarmFlag() throws Exception {
		gateway.store(record(6, 1, 0x1a, 0x2b, 1, 0xe9, "前门", 0, 1, 0));
		reload();
		Activity sensors = open(config, "安防管理");
		Activity edit = row(sensors, (ListView) sensors.findViewById(R.id.lv_securityconfig), 0);
		tap(edit, "触发报警");
		saveTimesOut(edit);
		assertEquals("前门 type e9 room 1 event 0 alarm 0", sensor(0));
	}
}
