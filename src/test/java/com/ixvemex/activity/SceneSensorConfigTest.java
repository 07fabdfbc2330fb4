package com.ixvemex.activity;

import static com.ixvemex.activity.DeviceRoomConfigTest.device;
import static com.ixvemex.activity.DeviceRoomConfigTest.find;
import static com.ixvemex.activity.DeviceRoomConfigTest.open;
import static com.ixvemex.activity.DeviceRoomConfigTest.pick;
import static com.ixvemex.activity.DeviceRoomConfigTest.record;
import static com.ixvemex.activity.DeviceRoomConfigTest.reload;
import static com.ixvemex.activity.DeviceRoomConfigTest.row;
import static com.ixvemex.activity.DeviceRoomConfigTest.screens;
import static com.ixvemex.activity.DeviceRoomConfigTest.settings;
import static com.ixvemex.activity.DeviceRoomConfigTest.tap;
import static com.ixvemex.activity.DeviceRoomConfigTest.toast;
import static com.ixvemex.activity.DeviceRoomConfigTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import com.ixvemex.Loopback;
import com.ixvemex.MyApplication;
import com.ixvemex.R;
import com.ixvemex.model.SecurityItem;

import java.util.Arrays;
import java.util.TreeMap;

import kankan.wheel.widget.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.GatewayStandIn;

/** Scenes, sensors, events and one-key arming profiles, from the settings screen to the gateway stand-in and back. */
@RunWith(RobolectricTestRunner.class)
public class SceneSensorConfigTest {
	GatewayStandIn gateway;
	MyApplication app;
	MainActivity main;
	Activity config;

	@Before
	public void up() throws Exception {
		gateway = Loopback.gateway();
		screens.clear();
		main = Loopback.connectLocally();
		screens.add(null);
		app = (MyApplication) main.getApplication();
		config = settings(main);
	}

	@After
	public void down() throws InterruptedException {
		Loopback.end(gateway);
	}

	@Test
	public void sceneNameIconAndDevices() throws Exception {
		gateway.store(device(1, "台灯", 1));
		reload(app);
		Activity list = open(config, "场景管理");
		Activity edit = row(list, (ListView) list.findViewById(R.id.lv_sceneconfig), 1);
		ListView devices = (ListView) edit.findViewById(R.id.lv_lampforscene);
		click(devices, 0, R.id.bt_sceneaddlamp);
		toast("场景设置成功");
		click(devices, 0, R.id.bt_lamp4scene);
		toast("场景设置成功");
		assertTrue(gateway.log().containsAll(Arrays.asList("scene 1 device 1 off", "scene 1 device 1 on")));
		pick(edit, edit.findViewById(R.id.img_sceneicon), p -> ((WheelView) p.findViewById(R.id.weelseceneicon)).setCurrentItem(4), "确定");
		type(edit, R.id.et_scenename, "派对");
		tap(edit, "保存");
		assertTrue(Loopback.waitFor(() -> find(list.getWindow().getDecorView(), "派对") != null, 3000));

		reload(app);
		assertEquals(1, app.arrli.get(0).getlampsence(1));
		assertEquals("派对 4", app.arrsi.get(1).getSname() + " " + app.arrsi.get(1).getImgposition());
	}

	@Test
	public void addEditDeleteSensor() throws Exception {
		gateway.store(record(7, new int[] { 1 }, "回家", pairs()));
		reload(app);
		Activity add = open(open(config, "安防管理"), "添加");
		pick(add, "设备类型", p -> ((WheelView) p.findViewById(R.id.weelsecurity)).setCurrentItem(2), "确定");
		pick(add, "所属房间", p -> { }, "确定");
		pick(add, "联动事件", p -> DeviceRoomConfigTest.item(p, R.id.lv_lampselectroom, 0), null);
		type(add, R.id.et_lampname, "前门");
		tap(add, "触发报警");
		tap(add, "保存");
		toast("操作成功");
		assertEquals("sensor 1 added", last());
		reload(app);
		assertEquals("前门 type e9 room 1 event 1 alarm 0", sensor(0));

		// the scene list leaves the sensors in place
		tap(open(config, "场景管理"), "返回");
		Activity list = open(config, "安防管理");
		ListView lv = (ListView) list.findViewById(R.id.lv_securityconfig);
		assertEquals(1, lv.getCount());

		Activity edit = row(list, lv, 0);
		type(edit, R.id.et_lampname, "后门");
		pick(edit, "联动事件", p -> { }, "不设置");
		tap(edit, "保存");
		toast("操作成功");
		assertEquals("sensor 1 changed", last());
		reload(app);
		assertEquals("后门 type e9 room 1 event 0 alarm 0", sensor(0));

		tap(row(list, lv, 0), "删除");
		toast("删除成功");
		assertEquals("sensor 1 deleted", last());
		reload(app);
		// with no sensor left, a profile lists none
		Activity safe = open(open(config, "布防管理"), "添加");
		assertEquals(0, ((ListView) safe.findViewById(R.id.lv_event)).getCount());
	}

	@Test
	public void sensorChecks() throws Exception {
		Activity add = open(open(config, "安防管理"), "添加");
		tap(add, "保存");
		assertEquals("请选择设备类型！", ShadowToast.getTextOfLatestToast());
		pick(add, "设备类型", p -> { }, "确定");
		tap(add, "保存");
		assertEquals("请选择设备所属房间！", ShadowToast.getTextOfLatestToast());
		pick(add, "所属房间", p -> { }, "确定");
		type(add, R.id.et_lampname, "前门门磁探测");
		tap(add, "保存");
		assertEquals("设备名最多不得超过5个字", ShadowToast.getTextOfLatestToast());
		assertEquals("[room 1 added]", gateway.log().toString());
	}

	@Test
	public void addEditDeleteEvent() throws Exception {
		gateway.store(device(1, "台灯", 1));
		reload(app);
		Activity list = open(config, "事件管理");
		Activity add = open(list, "添加");
		ListView devices = (ListView) add.findViewById(R.id.lv_event);
		click(devices, 0, R.id.bt_sceneaddlamp);
		click(devices, 0, R.id.bt_lamp4scene);
		assertTrue(Loopback.waitFor(() -> gateway.log().contains("device 1 on") && app.msg_case == -1, 5000));
		tap(add, "会客");
		type(add, R.id.et_eventname, "回家");
		tap(add, "保存");
		toast("增加成功");
		assertEquals("event 1 added", last());
		reload(app);
		assertEquals("回家 {1=0b, 242=0b}", event(0));

		ListView lv = (ListView) list.findViewById(R.id.lv_eventconfig);
		Activity edit = row(list, lv, 0);
		click((ListView) edit.findViewById(R.id.lv_event), 0, R.id.bt_sceneaddlamp);
		tap(edit, "保存");
		toast("修改成功");
		assertEquals("event 1 changed", last());
		reload(app);
		assertEquals("回家 {242=0b}", event(0));

		tap(row(list, lv, 0), "删除");
		toast("删除成功");
		assertEquals("event 1 deleted", last());
		reload(app);
		// with no event left, a sensor's event picker lists none
		Activity sensor = open(open(config, "安防管理"), "添加");
		tap(sensor, "联动事件");
		Activity picker = DeviceRoomConfigTest.next(sensor);
		assertEquals(0, ((ListView) picker.findViewById(R.id.lv_lampselectroom)).getCount());
	}

	@Test
	public void eventChecks() throws Exception {
		gateway.store(record(7, new int[] { 1 }, "回家", pairs()));
		gateway.store(record(6, new int[] { 1, 0x1a, 0x2b, 1, 0xe9 }, "前门", 1, 1, 1));
		reload(app);
		Activity list = open(config, "事件管理");
		Activity edit = row(list, (ListView) list.findViewById(R.id.lv_eventconfig), 0);
		tap(edit, "删除");
		assertEquals("前门设置了此事件无法删除", ShadowToast.getTextOfLatestToast().replace("\0", ""));
		type(edit, R.id.et_eventname, "回家开灯开窗");
		tap(edit, "保存");
		assertEquals("名字长度不能超过5个字", ShadowToast.getTextOfLatestToast());
		assertEquals("[room 1 added, event 1 added, sensor 1 added]", gateway.log().toString());
	}

	@Test
	public void addEditDeleteProfile() throws Exception {
		gateway.store(record(6, new int[] { 1, 0x1a, 0x2b, 1, 0xe9 }, "前门", 1, 1, 0));
		reload(app);
		Activity list = open(config, "布防管理");
		Activity add = open(list, "添加");
		ListView sensors = (ListView) add.findViewById(R.id.lv_event);
		click(sensors, 0, R.id.bt_sceneaddlamp);
		click(sensors, 0, R.id.bt_lamp4scene);
		type(add, R.id.et_eventname, "夜间");
		tap(add, "保存");
		toast("增加成功");
		assertEquals("onekey 1 added", last());
		reload(app);
		assertEquals("夜间 {1=00}", profile(0));

		ListView lv = (ListView) list.findViewById(R.id.lv_securityconfig);
		Activity edit = row(list, lv, 0);
		click((ListView) edit.findViewById(R.id.lv_event), 0, R.id.bt_lamp4scene);
		tap(edit, "保存");
		toast("修改成功");
		assertEquals("onekey 1 changed", last());
		reload(app);
		assertEquals("夜间 {1=01}", profile(0));

		tap(row(list, lv, 0), "删除");
		toast("删除成功");
		assertEquals("onekey 1 deleted", last());
		reload(app);
		// with no profile left, the main screen still arms every sensor
		DeviceRoomConfigTest.item(main, R.id.lv_onekeysafe, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue(Loopback.waitFor(() -> gateway.log().contains("onekey all armed"), 5000));
	}

	@Test
	public void profileChecks() throws Exception {
		Activity list = open(config, "布防管理");
		Activity add = open(list, "添加");
		type(add, R.id.et_eventname, "全部门窗布防");
		tap(add, "保存");
		assertEquals("名字长度不能超过5个字", ShadowToast.getTextOfLatestToast());
		tap(add, "返回");
		for (int id = 1; id <= 6; id++) {
			gateway.store(record(8, new int[] { id }, "布防" + id, pairs()));
		}
		reload(app);
		tap(list, "添加");
		assertEquals("布防设置已满，请删后再添加", ShadowToast.getTextOfLatestToast());
		assertEquals(7, gateway.log().size());
	}

	/** Clicks a view in a list's row, as a user taps it. */
	static void click(ListView list, int position, int id) {
		DeviceRoomConfigTest.click(list.getChildAt(position).findViewById(id));
	}

	/** 32 (key, value) pairs, unused ones ff. */
	static int[] pairs(int... kv) {
		int[] p = new int[64];
		Arrays.fill(p, 0xff);
		System.arraycopy(kv, 0, p, 0, kv.length);
		return p;
	}

	String last() {
		return gateway.log().get(gateway.log().size() - 1);
	}

	String sensor(int i) {
		SecurityItem s = app.arrse.get(i);
		return s.getDevice_name().trim() + " type " + Integer.toHexString(s.getDevice_type()) + " room " + s.getFrom_room()
				+ " event " + s.getEvent_num() + " alarm " + s.getIf_set();
	}

	String event(int i) {
		return app.arrei.get(i).getName().trim() + " " + new TreeMap<>(app.arrei.get(i).getdatamap());
	}

	String profile(int i) {
		return app.arroi.get(i).getName().trim() + " " + new TreeMap<>(app.arroi.get(i).getdatamap());
	}
}
