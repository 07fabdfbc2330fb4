/*
 * Covers logging in through the relay and the jobs done over that link: loading the tables, saving
 * the gateway id and password, the login field checks and a refused login, changing the gateway
 * password, switching a device, a pushed alarm, adding a room, turning a sensor's push off,
 * noticing a closed connection, and starting the main screen once after the list screen is left
 * and returned to. Logins go through Loopback.login on a fresh gateway-list screen, and success is
 * judged by the main screen being started and by the toast shown. Tests read the gateway's command
 * log and the app's shared fields such as isConnect, msg_case and the loaded tables.
 */
package com.ixvemex.activity;

import static com.ixvemex.Loopback.login;
import static com.ixvemex.Loopback.open;
import static com.ixvemex.Loopback.record;
import static com.ixvemex.Loopback.tap;
import static com.ixvemex.Loopback.toast;
import static com.ixvemex.Loopback.type;
import static com.ixvemex.Loopback.waitLog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;

import com.ixvemex.Loopback;
import com.ixvemex.R;
import com.ixvemex.WithGateway;

import java.io.PrintStream;
import java.util.concurrent.locks.LockSupport;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class RemoteJobsTest extends WithGateway {

	/**
	 * Builds a fresh gateway-list screen and submits the id and password on it.
	 */
	static APListActivity typeLogin(String id, String password) {
		return login(Robolectric.buildActivity(APListActivity.class).setup().get(), id, password);
	}

	/** Logs in with "save the id" and "save the password" ticked; returns the toast shown as the main screen opens. */
	static String loginSaving() throws Exception {
		APListActivity list = Robolectric.buildActivity(APListActivity.class).setup().get();
		((CheckBox) list.findViewById(R.id.cb_id)).setChecked(true);
		((CheckBox) list.findViewById(R.id.cb_password)).setChecked(true);
		login(list, Loopback.GATEWAY_ID, Loopback.PASSWORD);
		// The main screen starts only after the tables load, so this waits up to 15 s for it.
		assertTrue(Loopback.waitFor(() -> shadowOf(list).peekNextStartedActivity() != null, 15000));
		// Takes the started intent off the queue while checking it.
		assertEquals(MainActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		return Loopback.toast();
	}

	/**
	 * A fresh list screen reads the saved ids into its spinner.
	 */
	static Spinner savedGateways() {
		return (Spinner) Robolectric.buildActivity(APListActivity.class).setup().get().findViewById(R.id.sp_id);
	}

	@Test
	public void remoteLoginLoadsTablesAndSavesTheGateway() throws Exception {
		gateway.store(record(1, 1, "我的小客厅"));
		assertEquals("获取数据成功", loginSaving());
		// The relay login sets the long-range flag rather than a local link.
		assertTrue(app.isLong_range_control);
		assertEquals("我的小客厅", app.arrri.get(0).getRoomName());
		assertTrue(gateway.log().contains("relay login " + Loopback.GATEWAY_ID));

		Spinner saved = savedGateways();
		View again = saved.getRootView();
		EditText id = (EditText) again.findViewById(R.id.wgname), pw = (EditText) again.findViewById(R.id.password);
		assertEquals(1, saved.getCount());
		assertEquals(Loopback.GATEWAY_ID, saved.getItemAtPosition(0));
		// The reset button clears both fields; selecting the saved entry then fills both, since
		// the id and password were both saved.
		again.findViewById(R.id.btn_reset).performClick();
		assertEquals("", id.getText().toString() + pw.getText());
		// The listener is called directly with position 0 to run what picking that entry does.
		saved.getOnItemSelectedListener().onItemSelected(saved, null, 0, 0);
		assertEquals(Loopback.GATEWAY_ID + "/" + Loopback.PASSWORD, id.getText() + "/" + pw.getText());
	}

	@Test
	public void loginChecksItsFields() throws Exception {
		typeLogin("", Loopback.PASSWORD);
		assertEquals("网关名称不能为空", ShadowToast.getTextOfLatestToast());
		typeLogin(Loopback.GATEWAY_ID, "");
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		// Seven characters break the fixed 8-character id rule.
		typeLogin("1234567", Loopback.PASSWORD);
		assertEquals("网关名为固定格式且长度为8", ShadowToast.getTextOfLatestToast());
		APListActivity list = typeLogin(Loopback.GATEWAY_ID, "654321");
		toast("网关名或密码错误");
		assertEquals(null, shadowOf(list).getNextStartedActivity());
		// The refused login is the only command the gateway logged, and no screen was started.
		assertEquals("[relay login refused]", gateway.log().toString());

		// The right password at once. The refused login's connection thread, ended as the new login
		// replaces it, first reports its closed socket on System.err: held there until the new login
		// awaits its reply, a disconnect that thread went on to report would always drop that reply.
		Thread old = app.socketThread;
		PrintStream err = System.err;
		System.setErr(new PrintStream(err, true) {
			@Override
			public void write(byte[] b, int off, int len) {
				// Only writes from the old connection thread wait, in 1 ms parks, until the new
				// login awaits its reply or 2 s pass; other threads write at once.
				for (long end = System.currentTimeMillis() + 2000; Thread.currentThread() == old
						&& app.msg_case != app.SERVER_MSG_LOGIN && System.currentTimeMillis() < end;)
					LockSupport.parkNanos(1000000);
				super.write(b, off, len);
			}
		});
		try {
			login(list, Loopback.GATEWAY_ID, Loopback.PASSWORD);
			assertTrue(Loopback.waitFor(() -> shadowOf(list).peekNextStartedActivity() != null, 15000));
		} finally {
			System.setErr(err);
		}
	}

	@Test
	public void newGatewaysFirstRemoteLoginIsSavedForTheNextStart() throws Exception {
		// An empty gateway's first login creates a room, so the toast says first login and
		// creation succeeded.
		assertEquals("第一次登陆并且创建成功", loginSaving());
		assertEquals("我的房间", app.arrri.get(0).getRoomName());
		Spinner saved = savedGateways();
		assertEquals(1, saved.getCount());
		assertEquals(Loopback.GATEWAY_ID, saved.getItemAtPosition(0));
		// With the gateway saved, the next launch goes to the main screen.
		assertEquals(MainActivity.class, Loopback.launch().getClass());
	}

	@Test
	public void changedPasswordWorksAtTheNextLogin() throws Exception {
		APListActivity list = Robolectric.buildActivity(APListActivity.class).setup().get();
		list.findViewById(R.id.btn_reset_password).performClick();
		ResetWgpwd_Activity reset = (ResetWgpwd_Activity) Loopback.open(shadowOf(list).getNextStartedActivity());
		type(reset, R.id.wgname, Loopback.GATEWAY_ID);
		type(reset, R.id.password, "000000");
		type(reset, R.id.newpwd, "abcdef");
		type(reset, R.id.confirm, "abcdef");
		reset.findViewById(R.id.btn_change_pwd).performClick();
		// The wrong old password is refused first, so the log holds the refusal before the change.
		toast("修改失败，密码或网关名不正确");
		type(reset, R.id.password, Loopback.PASSWORD);
		reset.findViewById(R.id.btn_change_pwd).performClick();
		toast("修改成功");
		assertEquals("[password change refused, password changed]", gateway.log().toString());

		// The new password is then accepted by a login.
		APListActivity login = typeLogin(Loopback.GATEWAY_ID, "abcdef");
		assertTrue(Loopback.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null, 15000));
	}

	@Test
	public void deviceToggleAndAlarmGoThroughTheRelay() throws Exception {
		gateway.store(record(1, 1, "我的小客厅"));
		gateway.store(record(2, 1, 3, 0x01, "台灯", 1));
		gateway.store(record(6, 5, 0, 0, 0, 0xe9, "前门的门磁", 1, 1, 0));
		MainActivity main = Loopback.connectRemotely();
		main.findViewById(R.id.btn_alllamp).performClick();
		shadowOf((GridView) main.findViewById(R.id.gv_lamp)).performItemClick(0);
		waitLog(gateway, "device 3 on");
		// pushed alarms are taken once no reply is awaited
		Loopback.waitFor(() -> app.msg_case == -1, 3000);
		// Sensor 5 is the door sensor stored above, so its name appears in the alarm toast.
		gateway.alarm(5);
		toast("收到<前门的门磁>报警!");
	}

	@Test
	public void roomAddedThroughTheRelay() throws Exception {
		Loopback.connectRemotely();
		RoomConfigActivity rooms = Robolectric.buildActivity(RoomConfigActivity.class).setup().get();
		// The add screen is reached through the room list's add action.
		AddRoomActivity add = (AddRoomActivity) open(rooms, "添加");
		type(add, R.id.et_roomname, "书房");
		tap(add, "保存");
		toast("操作成功");
		assertTrue(gateway.log().contains("room 2 added"));
		// One room exists already, so the new one is at index 1 and logged as room 2.
		assertEquals("书房", app.arrri.get(1).getRoomName());
	}

	@Test
	public void pushSwitchThroughTheRelay() throws Exception {
		gateway.store(record(1, 1, "我的小客厅"));
		gateway.store(record(6, 5, 0, 0, 0, 0xe9, "前门的门磁", 1, 1, 0));
		Loopback.connectRemotely();
		SecurityConfigActivity config = Robolectric.buildActivity(SecurityConfigActivity.class).setup().get();
		ListView lv = (ListView) config.findViewById(R.id.lv_securityconfig);
		// The first row's switch turns push off for sensor 5, and the loaded table reflects it.
		lv.getChildAt(0).findViewById(R.id.tvopen).performClick();
		toast("设置成功");
		assertTrue(gateway.log().contains("push sensor 5 off"));
		assertEquals(false, app.arrse.get(0).getIf_log());
	}

	@Test
	public void mainNoticesTheRelayClosingTheConnection() throws Exception {
		Loopback.connectRemotely();
		assertTrue(app.isConnect);
		gateway.close();
		// No command is sent, so the flag drops only if the app notices the closed connection
		// itself.
		assertTrue("disconnect noticed", Loopback.waitFor(() -> !app.isConnect, 5000));
	}

	@Test
	public void listLeftAndReturnedToOpensTheMainScreenOnce() throws Exception {
		gateway.store(record(1, 1, "客厅"));
		ActivityController<APListActivity> c = Robolectric.buildActivity(APListActivity.class).setup();
		// Puts the list screen through leaving and returning before the login.
		c.pause().stop().restart().resume();
		APListActivity list = login(c.get(), Loopback.GATEWAY_ID, Loopback.PASSWORD);
		assertTrue("tables loaded", Loopback.waitFor(() -> shadowOf(list).peekNextStartedActivity() != null, 15000));
		int started = 0;
		// Drains every started intent; exactly one main screen must have been started.
		while (shadowOf(list).getNextStartedActivity() != null)
			started++;
		assertEquals("main screen started", 1, started);
		// Ends the list screen so it does not outlive this test.
		c.pause().stop().destroy();
	}
}
