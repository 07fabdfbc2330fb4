/*
 * Tests the sensor detail screen, incoming alarms and the alarm log against a gateway that up
 * seeds with one room, one sensor and one event. Screens are reached from the main menu through
 * openSensor, or built directly by restarted, which stops and restarts them before use. Results
 * are read from text views, toasts, dialogs, notifications, the gateway log, the app's lists and
 * its stored log.
 */
package com.ixvemex.activity;

import static com.ixvemex.Loopback.open;
import static com.ixvemex.Loopback.record;
import static com.ixvemex.Loopback.row;
import static com.ixvemex.Loopback.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvemex.Loopback;
import com.ixvemex.R;
import com.ixvemex.WithGateway;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SensorAlarmTest extends WithGateway {
	/**
	 * The seeded sensor name; the detail title, the alarm dialog, the notification and the log
	 * rows are all checked against it.
	 */
	static final String NAME = "大门传感器";

	/**
	 * Runs before each test, so every test starts with the same three records on the gateway.
	 */
	@Before
	public void up() throws Exception {
		// room 1 "客厅和餐厅" (as the app's first login creates its room), so that this is not a first login
		gateway.store(record(1, 1, "客厅和餐厅"));
		// sensor 1: door contact (e9), not learned, alarms, room 1, event 1
		gateway.store(record(6, 1, 0, 0, 0, 0xe9, NAME, 1, 1, 1));
		// event 1 "回家开场景": runs scene 0 (key f1); the other pairs are empty (ff)
		gateway.store(record(7, 1, "回家开场景", 0xf1, 1));
	}

	/**
	 * Opens the 安防设备 page from the menu and waits up to 2000 ms for the grid to have a child
	 * before clicking row 0, which opens the detail screen.
	 */
	static SecurityDetail openSensor(MainActivity main) throws Exception {
		tap(main, "菜单");
		tap(main, "安防设备");
		GridView sensors = (GridView) main.findViewById(R.id.gv_lamp2);
		assertTrue(Loopback.waitFor(() -> sensors.getChildCount() > 0, 2000));
		return (SecurityDetail) row(main, sensors, 0);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * The seeded sensor is unlearned, so the detail first shows 未学习. After 学习, the gateway logs an
	 * id and the app stores the same id on the sensor.
	 */
	@Test
	public void detailShowsSensorAndLearnPairsIt() throws Exception {
		SecurityDetail detail = openSensor(Loopback.connectLocally());
		assertEquals(NAME, text(detail, R.id.tv_title));
		assertEquals("未学习", text(detail, R.id.if_set));
		assertEquals("触发报警", text(detail, R.id.tv_ifalarm));
		assertEquals("接收消息", text(detail, R.id.tv_recieve));
		assertEquals("<事件:回家开场景>", text(detail, R.id.tv_setevent));
		assertEquals(1, ((ListView) detail.findViewById(R.id.lv_event)).getAdapter().getCount());

		tap(detail, "学习");
		assertTrue(Loopback.waitFor(() -> text(detail, R.id.if_set).equals("已学习"), 5000));
		assertEquals("学习成功", ShadowToast.getTextOfLatestToast());
		assertTrue(gateway.log().contains("sensor 1 learned 1a2b01"));
		assertEquals("1a2b01", app.arrse.get(0).getStr_id());
	}

	/**
	 * One alarm from the gateway must produce one in-memory log entry, a showing dialog, a
	 * notification with the same title, and one entry in the stored log for this controller.
	 */
	@Test
	public void alarmShowsDialogAndNotificationAndLogsIt() throws Exception {
		Loopback.connectLocally();
		gateway.alarm(1);
		assertTrue(Loopback.waitFor(() -> app.logs.size() == 1, 5000));
		assertEquals(NAME, app.logs.getFirst().getDeviceName());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("收到<" + NAME + ">报警!", shadowOf(dialog).getMessage().toString());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("收到<" + NAME + ">报警!", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(1, app.dsu.getarrLogfromsp(app.controller_id).size());
	}

	/**
	 * Two alarms give two rows. A long press on the second row, confirmed with the positive
	 * button, removes one stored entry. The right-hand button with the same confirmation clears
	 * the rest. The stored count is read at once after each click, while the row count is polled.
	 */
	@Test
	public void alarmLogDeletesOneAndClearsAll() throws Exception {
		MainActivity main = Loopback.connectLocally();
		gateway.alarm(1);
		assertTrue(Loopback.waitFor(() -> app.logs.size() == 1, 5000));
		gateway.alarm(1);
		assertTrue(Loopback.waitFor(() -> app.logs.size() == 2, 5000));

		SecurityDetail detail = openSensor(main);
		Activity log = open(detail, "报警日志");
		ListView rows = (ListView) log.findViewById(R.id.lv_oemlog);
		assertTrue(Loopback.waitFor(() -> rows.getChildCount() == 2, 2000));
		assertEquals(NAME, ((TextView) rows.getChildAt(0).findViewById(R.id.txt_name)).getText().toString());

		rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(1), 1, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_btn).performClick();
		assertEquals(1, app.dsu.getarrLogfromsp(app.controller_id).size());
		assertTrue(Loopback.waitFor(() -> rows.getChildCount() == 1, 2000));

		log.findViewById(R.id.btn_right2).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_btn).performClick();
		assertEquals(0, app.dsu.getarrLogfromsp(app.controller_id).size());
		assertTrue(Loopback.waitFor(() -> rows.getChildCount() == 0, 2000));
	}

	/**
	 * A data-change broadcast sent before any learn makes the detail screen finish; the test waits
	 * up to 8000 ms for isFinishing.
	 */
	@Test
	public void detailReloadsOnADataChangeBeforeAnyLearn() throws Exception {
		SecurityDetail detail = openSensor(Loopback.connectLocally());
		app.sendBroadcast(new Intent("ixvemex.activity.SeDetail_Broadcast"));
		assertTrue("reloaded and closed", Loopback.waitFor(detail::isFinishing, 8000));
	}

	/** Screens that went to the background and came back handle each reply once. */
	@Test
	public void restartedScreensHandleEachReplyOnce() throws Exception {
		// A device is stored so the scene editor below has a row to press.
		gateway.store(record(2, 1, 1, 1, "台灯", 1));
		Loopback.connectRemotely();
		ListView sensors = (ListView) restarted(SecurityConfigActivity.class).findViewById(R.id.lv_securityconfig);
		// The first sensor row's tvopen switch is pressed; after the one 设置成功 toast, that sensor's
		// if_log reads false.
		sensors.getChildAt(0).findViewById(R.id.tvopen).performClick();
		Loopback.toast("设置成功");
		assertEquals(false, app.arrse.get(0).getIf_log());

		// Versions are captured before the learn and the scene change. Each action must raise its
		// own version by exactly one, which a screen handling one reply twice would exceed.
		int tv2 = app.tv2, tv4 = app.tv4;
		SecurityDetail detail = restarted(SecurityDetail.class);
		tap(detail, "学习");
		assertTrue(Loopback.waitFor(() -> text(detail, R.id.if_set).equals("已学习"), 5000));
		ListView devices = (ListView) restarted(EditSceneActivity.class).findViewById(R.id.lv_lampforscene);
		Loopback.click(devices.getChildAt(0).findViewById(R.id.bt_sceneaddlamp));
		Loopback.toast("场景设置成功");
		assertEquals((tv2 + 1) + " " + (tv4 + 1), app.tv2 + " " + app.tv4);

		// a reload opens each list screen once
		Activity room = restarted(EditRoomActivity.class), lamp = restarted(EditLampActivity.class);
		// Clearing here and counting below must see the starts from both edit screens, which the
		// expected count of two relies on.
		shadowOf(room).clearNextStartedActivities();
		// getList(true) starts the reload; each edit screen must then finish and open its list
		// once.
		app.getList(true);
		assertTrue(Loopback.waitFor(() -> room.isFinishing() && lamp.isFinishing(), 8000));
		int started = 0;
		// Each call takes one started intent off the record, so the loop counts them until none is
		// left.
		while (shadowOf(room).getNextStartedActivity() != null)
			started++;
		assertEquals("the room and the device list", 2, started);
	}

	/** Opens the screen for the first item, sends it to the background and brings it back. */
	<T extends Activity> T restarted(Class<T> type) {
		// Position 0 picks the first item of whichever list the screen edits.
		Intent intent = new Intent(app, type).putExtra("position", 0);
		T a = Robolectric.buildActivity(type, intent).setup().pause().stop().restart().resume().get();
		Loopback.focus(a);
		return a;
	}
}
