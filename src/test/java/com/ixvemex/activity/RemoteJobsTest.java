package com.ixvemex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixvemex.Loopback;
import com.ixvemex.MyApplication;
import com.ixvemex.R;

import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.GatewayStandIn;

@RunWith(RobolectricTestRunner.class)
public class RemoteJobsTest {
	GatewayStandIn gateway;

	@Before
	public void up() throws Exception {
		gateway = Loopback.gateway();
	}

	@After
	public void down() throws InterruptedException {
		Loopback.end(gateway);
	}

	/** Types an id and a password on the gateway list's remote tab (the default one) and taps login. */
	public static APListActivity typeLogin(APListActivity list, String id, String password) {
		((EditText) list.findViewById(R.id.wgname)).setText(id);
		((EditText) list.findViewById(R.id.password)).setText(password);
		list.findViewById(R.id.btn_login).performClick();
		return list;
	}

	static APListActivity typeLogin(String id, String password) {
		return typeLogin(Robolectric.buildActivity(APListActivity.class).setup().get(), id, password);
	}

	/** Logs in remotely from the gateway list as a user does and opens the main screen it leads to. */
	public static MainActivity loginRemotely() throws Exception {
		ActivityController<APListActivity> c = Robolectric.buildActivity(APListActivity.class).setup();
		APListActivity list = typeLogin(c.get(), Loopback.GATEWAY_ID, Loopback.PASSWORD);
		assertTrue("tables loaded", Loopback.waitFor(() -> shadowOf(list).peekNextStartedActivity() != null, 15000));
		// the list has finished itself: the system destroys it, which also ends its 20 s login timeout
		c.pause().stop().destroy();
		return (MainActivity) Loopback.open(shadowOf(list).getNextStartedActivity());
	}

	/** Seeds one record of table t (1 room, 2 device, 6 sensor) in the gateway stand-in; name is a UTF-16BE field of 10 bytes at nameAt. */
	public static void seed(GatewayStandIn g, int t, String name, int nameAt, int... fields) {
		byte[] f = new byte[10 + 18];
		byte[] head = { (byte) 0xaa, 0x55, 1, 1, 1, 1, 0, (byte) 0xb3, (byte) t, 0 };
		System.arraycopy(head, 0, f, 0, 10);
		for (int i = 0; i < fields.length; i++)
			f[10 + i + (i >= nameAt ? 10 : 0)] = (byte) fields[i];
		byte[] n = name.getBytes(StandardCharsets.UTF_16BE);
		System.arraycopy(n, 0, f, 10 + nameAt, n.length);
		g.store(f);
	}

	/** Taps the view showing the given text (buttons the layouts bind by onClick, without an id). */
	public static void tap(Activity a, String text) {
		View v = find(a.getWindow().getDecorView(), text);
		assertTrue("a view shows " + text, v != null);
		v.performClick();
	}

	static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View r = find(((ViewGroup) v).getChildAt(i), text);
				if (r != null)
					return r;
			}
		return null;
	}

	/** Waits for the app to show this toast, then forgets the toasts shown so far. */
	static void toast(String text) throws InterruptedException {
		Loopback.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 8000);
		assertEquals(text, ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
	}

	@Test
	public void remoteLoginLoadsTablesAndSavesTheGateway() throws Exception {
		seed(gateway, 1, "我的小客厅", 1, 1);
		APListActivity list = Robolectric.buildActivity(APListActivity.class).setup().get();
		((CheckBox) list.findViewById(R.id.cb_id)).setChecked(true);
		((CheckBox) list.findViewById(R.id.cb_password)).setChecked(true);
		typeLogin(list, Loopback.GATEWAY_ID, Loopback.PASSWORD);
		assertTrue(Loopback.waitFor(() -> shadowOf(list).peekNextStartedActivity() != null, 15000));
		assertEquals(MainActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		MyApplication app = (MyApplication) list.getApplication();
		assertEquals("获取数据成功", ShadowToast.getTextOfLatestToast());
		assertTrue(app.isLong_range_control);
		assertEquals("我的小客厅", app.arrri.get(0).getRoomName());
		assertTrue(gateway.log().contains("relay login " + Loopback.GATEWAY_ID));

		APListActivity again = Robolectric.buildActivity(APListActivity.class).setup().get();
		Spinner saved = (Spinner) again.findViewById(R.id.sp_id);
		EditText id = (EditText) again.findViewById(R.id.wgname), pw = (EditText) again.findViewById(R.id.password);
		assertEquals(1, saved.getCount());
		assertEquals(Loopback.GATEWAY_ID, saved.getItemAtPosition(0));
		again.findViewById(R.id.btn_reset).performClick();
		assertEquals("", id.getText().toString() + pw.getText());
		saved.getOnItemSelectedListener().onItemSelected(saved, null, 0, 0);
		assertEquals(Loopback.GATEWAY_ID + "/" + Loopback.PASSWORD, id.getText() + "/" + pw.getText());
	}

	@Test
	public void loginChecksItsFields() throws Exception {
		typeLogin("", Loopback.PASSWORD);
		assertEquals("网关名称不能为空", ShadowToast.getTextOfLatestToast());
		typeLogin(Loopback.GATEWAY_ID, "");
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		typeLogin("1234567", Loopback.PASSWORD);
		assertEquals("网关名为固定格式且长度为8", ShadowToast.getTextOfLatestToast());
		APListActivity list = typeLogin(Loopback.GATEWAY_ID, "654321");
		toast("网关名或密码错误");
		assertEquals(null, shadowOf(list).getNextStartedActivity());
		assertEquals("[relay login refused]", gateway.log().toString());
	}

	@Test
	public void changedPasswordWorksAtTheNextLogin() throws Exception {
		APListActivity list = Robolectric.buildActivity(APListActivity.class).setup().get();
		list.findViewById(R.id.btn_reset_password).performClick();
		Intent next = shadowOf(list).getNextStartedActivity();
		ResetWgpwd_Activity reset = (ResetWgpwd_Activity) Loopback.open(next);
		((EditText) reset.findViewById(R.id.wgname)).setText(Loopback.GATEWAY_ID);
		((EditText) reset.findViewById(R.id.password)).setText("000000");
		((EditText) reset.findViewById(R.id.newpwd)).setText("abcdef");
		((EditText) reset.findViewById(R.id.confirm)).setText("abcdef");
		reset.findViewById(R.id.btn_change_pwd).performClick();
		toast("修改失败，密码或网关名不正确");
		((EditText) reset.findViewById(R.id.password)).setText(Loopback.PASSWORD);
		reset.findViewById(R.id.btn_change_pwd).performClick();
		toast("修改成功");
		assertEquals("[password change refused, password changed]", gateway.log().toString());

		APListActivity login = typeLogin(Loopback.GATEWAY_ID, "abcdef");
		assertTrue(Loopback.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null, 15000));
	}

	@Test
	public void deviceToggleAndAlarmGoThroughTheRelay() throws Exception {
		seed(gateway, 1, "我的小客厅", 1, 1);
		seed(gateway, 2, "台灯", 3, 1, 3, 0x01, 1);
		seed(gateway, 6, "前门的门磁", 5, 5, 0, 0, 0, 0xe9, 1, 1, 0);
		MainActivity main = loginRemotely();
		main.findViewById(R.id.btn_alllamp).performClick();
		shadowOf((GridView) main.findViewById(R.id.gv_lamp)).performItemClick(0);
		assertTrue(Loopback.waitFor(() -> gateway.log().contains("device 3 on"), 8000));
		// pushed alarms are taken once no reply is awaited
		MyApplication app = (MyApplication) main.getApplication();
		Loopback.waitFor(() -> app.msg_case == -1, 3000);
		gateway.alarm(5);
		toast("收到<前门的门磁>报警!");
	}

	@Test
	public void roomAddedThroughTheRelay() throws Exception {
		MainActivity main = loginRemotely();
		MyApplication app = (MyApplication) main.getApplication();
		RoomConfigActivity rooms = Robolectric.buildActivity(RoomConfigActivity.class).setup().get();
		tap(rooms, "添加");
		AddRoomActivity add = (AddRoomActivity) Loopback.open(shadowOf(rooms).getNextStartedActivity());
		EditText name = (EditText) add.findViewById(R.id.et_roomname);
		shadowOf(add).setCurrentFocus(name);
		name.setText("书房");
		tap(add, "保存");
		toast("操作成功");
		assertTrue(gateway.log().contains("room 2 added"));
		assertEquals("书房", app.arrri.get(1).getRoomName());
	}

	@Test
	public void pushSwitchThroughTheRelay() throws Exception {
		seed(gateway, 1, "我的小客厅", 1, 1);
		seed(gateway, 6, "前门的门磁", 5, 5, 0, 0, 0, 0xe9, 1, 1, 0);
		MyApplication app = (MyApplication) loginRemotely().getApplication();
		SecurityConfigActivity config = Robolectric.buildActivity(SecurityConfigActivity.class).setup().get();
		ListView lv = (ListView) config.findViewById(R.id.lv_securityconfig);
		lv.getChildAt(0).findViewById(R.id.tvopen).performClick();
		toast("设置成功");
		assertTrue(gateway.log().contains("push sensor 5 off"));
		assertEquals(false, app.arrse.get(0).getIf_log());
	}
}
