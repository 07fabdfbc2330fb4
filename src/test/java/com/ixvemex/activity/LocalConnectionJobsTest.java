/*
 * Drives the app's local-network jobs end to end under Robolectric against a gateway object
 * started by Loopback: a search with no gateway, loading rooms and devices, the heartbeat and
 * reconnecting after the gateway restarts, a later start that reconnects by the saved id, sending
 * Wi-Fi details, and the double back press that exits. Each test that needs a gateway stores its
 * records first and then connects, so the tables the app loads hold them. Tests read and set
 * fields of the shared application object directly and wait on the real clock through
 * Loopback.waitFor. The gateway a test last started is ended after it.
 */
package com.ixvemex.activity;

import static com.ixvemex.Loopback.record;
import static com.ixvemex.Loopback.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixvemex.Loopback;
import com.ixvemex.MyApplication;
import com.ixvemex.R;

import java.security.Permission;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.GatewayStandIn;

@RunWith(RobolectricTestRunner.class)
public class LocalConnectionJobsTest {
	/**
	 * Stays null in tests that start no gateway; tests that replace the gateway reassign it, so
	 * the teardown ends the one running last.
	 */
	GatewayStandIn gateway;
	/**
	 * The app's shared state; tests read its link flags and loaded tables, and seed its saved
	 * login details.
	 */
	MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

	@After
	public void down() throws InterruptedException {
		Loopback.end(gateway);
	}

	// names come back from the gateway in their 10-byte field, zero-padded
	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString().replace("\0", "");
	}

	@Test
	public void searchWithNoGatewayEndsWithSearchDone() throws Exception {
		// No gateway is started, so the local search finds nothing: it ends with the search-done
		// toast, its dialog closed and an empty gateway list.
		APListActivity list = Robolectric.buildActivity(APListActivity.class).setup().get();
		((RadioButton) list.findViewById(R.id.btn_local)).performClick();
		toast("搜索完毕");
		assertFalse(list.searchdialog.isShowing());
		assertEquals(0, ((ListView) list.findViewById(R.id.lv_ap)).getCount());
	}

	@Test
	public void gatewayWithRoomsAndDevicesShowsThemOnMain() throws Exception {
		gateway = Loopback.gateway();
		// The final argument of each device record places it in a room: the lamp goes to room 1
		// and the fan to room 2, which is why room 1's grid below holds one tile.
		gateway.store(record(1, 1, "客厅"));
		gateway.store(record(1, 2, "主卧"));
		gateway.store(record(2, 1, 3, 0x01, "台灯", 1));
		gateway.store(record(2, 1, 4, 0x01, "风扇", 2));
		MainActivity main = Loopback.connectLocally();
		// Each stored record shows up in the gateway's log as the app adds it while loading, in
		// the order they were stored.
		assertEquals("[room 1 added, room 2 added, device 3 added, device 4 added]", gateway.log().toString());
		ViewGroup bar = (ViewGroup) main.findViewById(R.id.tv_title1).getParent();
		// The first child of the title bar opens the menu that holds the room list.
		bar.getChildAt(0).performClick();
		ListView rooms = (ListView) main.findViewById(R.id.lv_room);
		// Waits on child views rather than the adapter count, since rows exist only once the list
		// is laid out.
		assertTrue(Loopback.waitFor(() -> rooms.getChildCount() == 2, 3000));
		assertEquals("主卧", text(rooms.getChildAt(1), R.id.tv_name));
		shadowOf(rooms).performItemClick(0);
		GridView tiles = (GridView) main.findViewById(R.id.gv_lamp);
		assertEquals("客厅设备", text(main.getWindow().getDecorView(), R.id.tv_title1));
		assertEquals(1, tiles.getCount());
		// The tile is built straight from the adapter, so nothing depends on the grid having been
		// laid out.
		View tile = tiles.getAdapter().getView(0, null, tiles);
		assertEquals("台灯", text(tile, R.id.tv_name));
	}

	@Test
	public void heartbeatKeepsLinkAndMainReconnectsWhenGatewayReturns() throws Exception {
		gateway = Loopback.gateway();
		MainActivity main = Loopback.connectLocally();
		// SocThread's first heartbeat goes out about 31 s after the tables arrive; its answer is handled on the main
		// looper, so waiting here without running it sees the heartbeat pending (keepalive 1)
		long end = System.currentTimeMillis() + 40000;
		// Plain sleeping, without running the main looper, leaves the answer unhandled, so
		// keepalive is seen at 1.
		while (app.keepalive != 1 && System.currentTimeMillis() < end)
			Thread.sleep(100);
		assertEquals("heartbeat sent", 1, app.keepalive);
		// Once the looper runs, the answer is handled and keepalive drops back to 0.
		assertTrue("heartbeat answered", Loopback.waitFor(() -> app.keepalive == 0, 3000));
		assertTrue(app.isConnect);

		// The new gateway holds a different room, so the reload after reconnecting is drawn from
		// its tables.
		gateway.close();
		gateway = Loopback.gateway();
		gateway.store(record(1, 1, "我的房间"));
		((TextView) main.findViewById(R.id.btn_showvf2)).performClick();
		ListView scenes = (ListView) main.findViewById(R.id.lv_scene);
		// Clears the toasts from the first connection, so its data-loaded toast cannot satisfy the
		// wait below.
		ShadowToast.reset();
		// the first frame to the gone gateway goes out, the next one fails and starts the reconnect
		shadowOf(scenes).performItemClick(0);
		shadowOf(scenes).performItemClick(1);
		assertTrue("reconnected", Loopback.waitFor(() -> "获取数据成功".equals(toast()), 15000));
		assertTrue(app.isConnect);
		shadowOf(scenes).performItemClick(2);
		// A scene run reaching the new gateway's log shows commands now go to it.
		Loopback.waitLog(gateway, "scene 2 run");
	}

	@Test
	public void laterStartGoesToMainWhichReconnectsBySavedId() throws Exception {
		gateway = Loopback.gateway();
		gateway.store(record(1, 1, "我的房间"));
		// what the first login recorded
		app.setfirstlogin(false);
		app.setlocalwgmsg(Loopback.GATEWAY_ID);
		// With the first login marked done and a gateway id saved, launching goes straight to the
		// main screen, which connects by that id.
		Activity main = Loopback.launch();
		assertEquals(MainActivity.class, main.getClass());
		assertTrue(Loopback.waitFor(() -> "获取数据成功".equals(toast()), 10000));
		assertTrue(app.isConnect);
		// The name comes back zero-padded in its fixed field, so the padding is stripped before
		// comparing.
		assertEquals("我的房间", app.arrri.get(0).getRoomName().replace("\0", ""));
	}

	@Test
	public void smartConfigSendsNetworkToGateway() throws Exception {
		gateway = Loopback.gateway();
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setSSID("HomeWiFi");
		// The SSID given to the Wi-Fi manager is what the list pre-fills into the router name
		// field.
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		APListActivity list = Robolectric.buildActivity(APListActivity.class).setup().get();
		((RadioGroup) list.findViewById(R.id.rg_login_type)).getChildAt(2).performClick();
		EditText ssid = (EditText) list.findViewById(R.id.luyouname);
		EditText key = (EditText) list.findViewById(R.id.luyoupwd);
		Button open = (Button) list.findViewById(R.id.open);
		assertEquals("HomeWiFi", ssid.getText().toString());
		// With the name filled but the key empty, only the key is reported missing; the next click
		// checks the name alone.
		open.performClick();
		assertEquals("密码不能为空", toast());
		ssid.setText("");
		key.setText("secret12");
		open.performClick();
		assertEquals("路由名称不能为空", toast());
		ssid.setText("HomeWiFi");
		open.performClick();
		// The gateway logs the network details exactly as sent.
		Loopback.waitLog(gateway, "smartlink ssid=HomeWiFi key=secret12");
		list.findViewById(R.id.stop).performClick();
		assertEquals("链接已停止", toast());
	}

	@Test
	public void backTwiceExits() throws Exception {
		APListActivity list = Robolectric.buildActivity(APListActivity.class).setup().get();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		list.dispatchKeyEvent(back);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("再按一次退出程序", toast());
		// after the 3-second window a press only warns again
		assertTrue(Loopback.waitFor(() -> !list.ifexit, 5000));
		ShadowToast.reset();
		list.dispatchKeyEvent(back);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("再按一次退出程序", toast());
		// a second press within the window exits: System.exit is stopped here so the test JVM lives on
		SecurityManager old = System.getSecurityManager();
		// Every permission check passes; only exits are turned into exceptions, carrying the
		// status.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission p) {
			}

			public void checkPermission(Permission p, Object context) {
			}

			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			list.dispatchKeyEvent(back);
			fail("no exit");
		} catch (SecurityException e) {
			// The message shows the app asked to exit with status 0.
			assertEquals("exit 0", e.getMessage());
		} finally {
			// Restored in all cases so later tests run without this manager.
			System.setSecurityManager(old);
		}
		// The back press also left the activity finishing.
		assertTrue(list.isFinishing());
	}

	@Test
	public void mainReconnectsWhenTheGatewayClosesTheConnection() throws Exception {
		gateway = Loopback.gateway();
		Loopback.connectLocally();
		ShadowToast.reset();
		// the gateway restarts: it closes the connection, and the app sends nothing before it notices
		gateway.close();
		gateway = Loopback.gateway();
		assertTrue("reconnected", Loopback.waitFor(() -> "获取数据成功".equals(toast()), 15000));
		assertTrue(app.isConnect);
	}
}
