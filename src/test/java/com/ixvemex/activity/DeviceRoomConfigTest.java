package com.ixvemex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvemex.Loopback;
import com.ixvemex.MyApplication;
import com.ixvemex.R;
import com.ixvemex.util.SocThread;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import kankan.wheel.widget.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.GatewayStandIn;

/** Devices, rooms and the long-range set, from the settings screen to the gateway stand-in and back. */
@RunWith(RobolectricTestRunner.class)
public class DeviceRoomConfigTest {
	GatewayStandIn gateway;
	MyApplication app;
	Activity config;

	@Before
	public void up() throws Exception {
		gateway = Loopback.gateway();
		screens.clear();
		MainActivity main = Loopback.connectLocally();
		screens.add(null);
		app = (MyApplication) main.getApplication();
		config = settings(main);
	}

	@After
	public void down() throws InterruptedException {
		Loopback.end(gateway);
	}

	@Test
	public void addEditDeleteDevice() throws Exception {
		Activity list = open(config, "设备管理");
		Activity add = open(list, "添加");
		pick(add, "设备类型", p -> ((WheelView) p.findViewById(R.id.weeltype)).setCurrentItem(0), "确定");
		pick(add, "所属房间", p -> { }, "确定");
		type(add, R.id.et_lampname, "台灯");
		((CheckBox) add.findViewById(R.id.cb_lampislike)).performClick();
		tap(add, "保存");
		toast("操作成功");
		assertEquals("[room 1 added, device 1 added]", gateway.log().toString());
		reload(app);
		assertEquals("台灯 type 0 room 1 like true", lamp(0));

		ListView lv = (ListView) list.findViewById(R.id.lv_lampconfig);
		assertEquals("one device and the footer", 2, lv.getCount());
		Activity edit = row(list, lv, 0);
		type(edit, R.id.et_lampname, "壁灯");
		tap(edit, "保存");
		toast("修改成功");
		assertTrue(gateway.log().contains("device 1 changed"));
		reload(app);
		assertEquals("壁灯 type 0 room 1 like true", lamp(0));

		tap(row(list, lv, 0), "删除");
		toast("删除成功");
		assertTrue(gateway.log().contains("device 1 deleted"));
		reload(app);
		assertEquals(0, app.arrli.size());
		assertEquals("only the footer", 1, lv.getCount());
	}

	@Test
	public void deviceChecks() throws Exception {
		gateway.store(device(1, "台灯", 1));
		reload(app);
		Activity list = open(config, "设备管理");
		Activity edit = row(list, (ListView) list.findViewById(R.id.lv_lampconfig), 0);
		type(edit, R.id.et_lampname, "客厅的大台灯");
		tap(edit, "保存");
		assertEquals("设备名最多不得超过5个字", ShadowToast.getTextOfLatestToast());
		tap(edit, "返回");

		Activity add = open(list, "添加");
		tap(add, "保存");
		assertEquals("请选择设备类型！", ShadowToast.getTextOfLatestToast());
		pick(add, "设备类型", p -> { }, "确定");
		tap(add, "保存");
		assertEquals("请选择设备所属房间！", ShadowToast.getTextOfLatestToast());
		pick(add, "所属房间", p -> { }, "确定");
		type(add, R.id.et_lampname, "客厅的大台灯");
		tap(add, "保存");
		assertEquals("设备名最多不得超过5个字", ShadowToast.getTextOfLatestToast());
		assertEquals("[room 1 added, device 1 added]", gateway.log().toString());
	}

	@Test
	public void addRenameDeleteRoom() throws Exception {
		Activity list = open(config, "房间管理");
		Activity add = open(list, "添加");
		pick(add, "房间图标", p -> ((WheelView) p.findViewById(R.id.weelicon)).setCurrentItem(3), "确定");
		type(add, R.id.et_roomname, "书房");
		tap(add, "保存");
		toast("操作成功");
		assertEquals("[room 1 added, room 2 added]", gateway.log().toString());
		reload(app);
		assertEquals("我的房间 0, 书房 3", rooms());

		ListView lv = (ListView) list.findViewById(R.id.lv_roomconfig);
		assertEquals(2, lv.getCount());
		Activity edit = row(list, lv, 1);
		pick(edit, "房间图标", p -> ((WheelView) p.findViewById(R.id.weelicon)).setCurrentItem(2), "确定");
		type(edit, R.id.et_roomname, "卧室");
		tap(edit, "保存");
		toast("修改成功");
		assertTrue(gateway.log().contains("room 2 changed"));
		reload(app);
		assertEquals("我的房间 0, 卧室 2", rooms());

		tap(row(list, lv, 1), "删除");
		toast("删除操作成功");
		assertTrue(gateway.log().contains("room 2 deleted"));
		reload(app);
		assertEquals("我的房间 0", rooms());
		assertEquals(1, lv.getCount());
	}

	@Test
	public void roomChecks() throws Exception {
		Activity list = open(config, "房间管理");
		ListView lv = (ListView) list.findViewById(R.id.lv_roomconfig);
		Activity edit = row(list, lv, 0);
		tap(edit, "删除");
		assertEquals("无法删除全部房间请至少保留一个房间", ShadowToast.getTextOfLatestToast());
		type(edit, R.id.et_roomname, "我的大房间呀");
		tap(edit, "保存");
		assertEquals("房间名最多不得超过5个字", ShadowToast.getTextOfLatestToast());
		tap(edit, "返回");

		gateway.store(device(1, "台灯", 1));
		reload(app);
		tap(row(list, lv, 0), "删除");
		assertEquals("房间内包含设备，请清空设备后再删除房间", ShadowToast.getTextOfLatestToast());
		assertEquals("[room 1 added, device 1 added]", gateway.log().toString());
	}

	@Test
	public void longRangeSetFromDeviceListFooter() throws Exception {
		Activity list = open(config, "设备管理");
		ListView lv = (ListView) list.findViewById(R.id.lv_lampconfig);
		Activity set = row(list, lv, lv.getCount() - 1);
		set.findViewById(R.id.btn_long_range_set).performClick();
		assertTrue(Loopback.waitFor(() -> gateway.log().contains("long-range set"), 5000));
	}

	// ---- helpers, also used by SceneSensorConfigTest ----

	/**
	 * Ends the app's connection threads before the gateway goes, as the app's process would end: a thread left
	 * reading a closed socket would tell a later test's screens that the connection dropped.
	 */
	/** Screens started in this test, with null for those started elsewhere; finished ones are destroyed. */
	static final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

	/** From the main screen's side menu to the settings screen; a fresh install first asks for a settings password. */
	static Activity settings(MainActivity main) throws Exception {
		tap(main, "菜单");
		tap(main, "设置");
		Activity first = next(main);
		assertEquals(Password_firstEidit.class, first.getClass());
		type(first, R.id.password1, "1234");
		type(first, R.id.password2, "1234");
		first.findViewById(R.id.btn_ok).performClick();
		sweep();
		tap(main, "设置");
		return next(main);
	}

	/** Taps the view showing the text (or the row holding it) and opens the screen it starts. */
	static Activity open(Activity from, String text) throws Exception {
		tap(from, text);
		return next(from);
	}

	static Activity row(Activity from, ListView list, int position) throws Exception {
		shadowOf(list).performItemClick(position);
		return next(from);
	}

	static Activity next(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("a screen started from " + from.getClass().getSimpleName(), intent);
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		ActivityController<? extends Activity> c = Robolectric.buildActivity(type, intent).setup();
		screens.add(c);
		focus(c.get());
		return c.get();
	}

	/** Robolectric reports no focused view unless told: tell it the window's real one. */
	static void focus(Activity a) {
		shadowOf(a).setCurrentFocus(a.getWindow().getCurrentFocus());
	}

	/**
	 * Opens a picker from the view showing the text, lets choose work on it, taps its button (none when
	 * choosing closes it), and hands its result back.
	 */
	static void pick(Activity from, String button, Consumer<Activity> choose, String ok) throws Exception {
		pick(from, find(from.getWindow().getDecorView(), button), choose, ok);
	}

	static void pick(Activity from, View button, Consumer<Activity> choose, String ok) throws Exception {
		click(button);
		Intent request = shadowOf(from).peekNextStartedActivity();
		Activity picker = next(from);
		choose.accept(picker);
		if (ok != null) {
			tap(picker, ok);
		}
		assertTrue(picker.isDestroyed());
		shadowOf(from).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		idle();
	}

	/** Taps a row of a list. */
	static void item(Activity a, int list, int position) {
		shadowOf((ListView) a.findViewById(list)).performItemClick(position);
		idle();
		sweep();
	}

	static void tap(Activity a, String text) {
		View v = find(a.getWindow().getDecorView(), text);
		assertNotNull("\"" + text + "\" on " + a.getClass().getSimpleName(), v);
		click(v);
	}

	/** Clicks the view, or the row that holds it. */
	static void click(View v) {
		while (!v.isClickable()) {
			v = (View) v.getParent();
		}
		ShadowToast.reset();
		v.performClick();
		idle();
		sweep();
	}

	static View find(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Touches the field, as a user does before typing, and types the text. */
	static void type(Activity a, int id, String text) {
		EditText field = (EditText) a.findViewById(id);
		field.requestFocus();
		focus(a);
		field.setText(text);
	}

	/** Waits for the toast that tells the gateway's answer, then lets finished screens go. */
	static void toast(String text) throws InterruptedException {
		assertTrue("toast " + text + ", got " + ShadowToast.getTextOfLatestToast(),
				Loopback.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 8000));
		sweep();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Destroys finished screens; the screen left on top comes back to the front. */
	static void sweep() {
		boolean gone = false;
		for (int i = screens.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> c = screens.get(i);
			if (c != null && c.get().isFinishing() && !c.get().isDestroyed()) {
				c.pause().stop().destroy();
				screens.remove(i);
				gone = true;
			}
		}
		ActivityController<? extends Activity> top = screens.isEmpty() ? null : screens.get(screens.size() - 1);
		if (gone && top != null) {
			top.pause().resume();
		}
		idle();
	}

	/** The app downloads the gateway's tables again. */
	static void reload(MyApplication app) throws InterruptedException {
		Object before = app.arrri;
		app.getList(true);
		assertTrue("tables reloaded", Loopback.waitFor(() -> app.arrri != before, 8000));
		sweep();
	}

	/** A record sent to the gateway as the app writes one: the fields before the name, the name, the fields after it. */
	static byte[] record(int table, int[] head, String name, int... tail) {
		byte[] n = name.getBytes(StandardCharsets.UTF_16BE);
		byte[] f = new byte[20 + head.length + tail.length];
		int[] start = { 0xaa, 0x55, 1, 1, 1, 1, f.length - 7, 0xb3, table, 0 };
		for (int i = 0; i < start.length; i++) {
			f[i] = (byte) start[i];
		}
		for (int i = 0; i < head.length; i++) {
			f[10 + i] = (byte) head[i];
		}
		System.arraycopy(n, 0, f, 10 + head.length, n.length);
		for (int i = 0; i < tail.length; i++) {
			f[20 + head.length + i] = (byte) tail[i];
		}
		return f;
	}

	/** A power switch (table 2: remoter 1, id, type code 1, name, room). */
	static byte[] device(int id, String name, int room) {
		return record(2, new int[] { 1, id, 1 }, name, room);
	}

	String lamp(int i) {
		return app.arrli.get(i).getName().trim() + " type " + app.arrli.get(i).getType() + " room "
				+ app.arrli.get(i).getFromroom() + " like " + app.arrli.get(i).isLike();
	}

	String rooms() {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < app.arrri.size(); i++) {
			s.append(i > 0 ? ", " : "").append(app.arrri.get(i).getRoomName().trim()).append(' ')
					.append(app.arrri.get(i).getRoomType());
		}
		return s.toString();
	}
}
