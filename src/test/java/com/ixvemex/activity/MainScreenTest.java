package com.ixvemex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvemex.Loopback;
import com.ixvemex.MyApplication;
import com.ixvemex.R;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.GatewayStandIn;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	// the add frame's size by table: room 21, device 24, sensor 28, event and one-key group 85
	static final int[] SIZE = { 0, 21, 24, 24, 0, 0, 28, 85, 85 };
	GatewayStandIn gateway;

	@Before
	public void up() throws Exception {
		gateway = Loopback.gateway();
	}

	@After
	public void down() throws InterruptedException {
		Loopback.end(gateway);
	}

	/**
	 * Seeds one record, as the app's add frame (b3) for the table carries it: the fields in order, a String
	 * being a name (10 bytes UTF-16BE); what the fields leave of the frame is ff (unused event/group pairs).
	 */
	public static void seed(GatewayStandIn g, int table, Object... fields) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		b.write(new byte[] { (byte) 0xaa, 0x55, 1, 1, 1, 1, (byte) (SIZE[table] - 7), (byte) 0xb3, (byte) table, 0 }, 0, 10);
		for (Object f : fields)
			if (f instanceof String)
				b.write(Arrays.copyOf(((String) f).getBytes(StandardCharsets.UTF_16BE), 10), 0, 10);
			else
				b.write((Integer) f);
		byte[] r = Arrays.copyOf(b.toByteArray(), SIZE[table]);
		Arrays.fill(r, b.size(), r.length, (byte) 0xff);
		g.store(r);
	}

	/** Two rooms, a device of each list (the air conditioner is IR unit 2, id 242), a sensor and a one-key group. */
	static void seedHome(GatewayStandIn g) {
		seed(g, 1, 1, "客厅");
		seed(g, 1, 2, "卧室");
		seed(g, 2, 1, 1, 1, "插座", 1);
		seed(g, 2, 1, 2, 102, "台灯", 2);
		seed(g, 2, 1, 7, 201, "窗帘", 2);
		seed(g, 2, 1, 10, 221, "警报", 1);
		seed(g, 3, 2, 2, 3, "空调", 1);
		seed(g, 6, 1, 0, 0, 0, 0xe9, "门磁", 1, 1, 0);
		seed(g, 8, 1, "夜间", 1, 1);
	}

	/** Taps the view showing the text (the layouts bind these buttons by onClick, without an id). */
	static void tap(Activity a, String text) {
		View v = find(a.getWindow().getDecorView(), text);
		assertTrue("a view shows " + text, v != null);
		v.performClick();
	}

	static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View r = find(((ViewGroup) v).getChildAt(i), text);
			if (r != null)
				return r;
		}
		return null;
	}

	/** The title and the names the list's rows show (a name read from the gateway keeps its zero padding). */
	static String shown(TextView title, AdapterView<?> list) {
		List<String> n = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			n.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_name)).getText().toString());
		return ((title == null ? "" : title.getText() + ":") + String.join(" ", n)).replace("\0", "");
	}

	static int icon(MainActivity main) {
		return shadowOf(((ImageView) main.findViewById(R.id.img_logintype)).getDrawable()).getCreatedFromResId();
	}

	static void waitLog(GatewayStandIn g, String line) throws InterruptedException {
		assertTrue(line + " in " + g.log(), Loopback.waitFor(() -> g.log().contains(line), 5000));
	}

	static void waitToast(String text) throws InterruptedException {
		Loopback.waitFor(() -> text.equals(toast()), 5000);
		assertEquals(text, toast());
	}

	static String toast() {
		return String.valueOf(ShadowToast.getTextOfLatestToast()).replace("\0", "");
	}

	/** Logs in on the gateway list's remote tab (the one it opens on) and opens the main screen it leads to. */
	static MainActivity connectRemotely() throws Exception {
		APListActivity list = Robolectric.buildActivity(APListActivity.class).setup().get();
		((EditText) list.findViewById(R.id.wgname)).setText(Loopback.GATEWAY_ID);
		((EditText) list.findViewById(R.id.password)).setText(Loopback.PASSWORD);
		list.findViewById(R.id.btn_login).performClick();
		assertTrue("tables loaded", Loopback.waitFor(() -> shadowOf(list).peekNextStartedActivity() != null, 15000));
		return (MainActivity) Loopback.open(shadowOf(list).getNextStartedActivity());
	}

	@Test
	public void sideMenuShowsEachListAndTheLinkState() throws Exception {
		seedHome(gateway);
		MainActivity main = Loopback.connectLocally();
		assertEquals(R.drawable.local_login_true, icon(main));
		TextView title = (TextView) main.findViewById(R.id.tv_title1);
		GridView grid = (GridView) main.findViewById(R.id.gv_lamp);
		int[] entries = { R.id.btn_alllamp, R.id.btn_lightlamp, R.id.btn_curtainlamp, R.id.btn_electriclamp, R.id.btn_other,
				R.id.btn_showvf1 };
		String[] lists = { "全部设备:插座 台灯 窗帘 警报 空调", "灯光设备:台灯", "窗帘设备:窗帘", "家电设备:插座 空调", "其他设备:警报", "收藏设备:" };
		for (int i = 0; i < entries.length; i++) {
			tap(main, "菜单");
			main.findViewById(entries[i]).performClick();
			assertEquals(lists[i], shown(title, grid));
		}
		assertEquals(View.VISIBLE, main.findViewById(R.id.btn_addlike).getVisibility());

		tap(main, "菜单");
		ListView rooms = (ListView) main.findViewById(R.id.lv_room);
		Loopback.waitFor(() -> rooms.getChildCount() == 2, 2000);
		assertEquals("客厅 卧室", shown(null, rooms));
		shadowOf(rooms).performItemClick(1);
		assertEquals("卧室设备:台灯 窗帘", shown(title, grid));
		assertEquals(View.GONE, main.findViewById(R.id.btn_addlike).getVisibility());

		tap(main, "菜单");
		main.findViewById(R.id.btn_transducer).performClick();
		GridView sensors = (GridView) main.findViewById(R.id.gv_lamp2);
		assertEquals("安防设备:门磁", shown(title, sensors));
		assertEquals(View.VISIBLE, sensors.getVisibility());
		assertEquals(View.GONE, grid.getVisibility());

		// the gateway goes away: the next switches fail to go out, and the icon shows the link lost
		gateway.close();
		tap(main, "菜单");
		main.findViewById(R.id.btn_alllamp).performClick();
		for (int i = 0; i < 5 && icon(main) == R.drawable.local_login_true; i++) {
			shadowOf(grid).performItemClick(0);
			Loopback.waitFor(() -> icon(main) != R.drawable.local_login_true, 1000);
		}
		assertEquals(R.drawable.local_login_false, icon(main));
		// the lost link starts a search; leaving the screen stops it
		((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().callActivityOnStop(main);
	}

	@Test
	public void tileTapSwitchesTheDevice() throws Exception {
		seedHome(gateway);
		MainActivity main = Loopback.connectLocally();
		main.findViewById(R.id.btn_alllamp).performClick();
		GridView grid = (GridView) main.findViewById(R.id.gv_lamp);
		shadowOf(grid).performItemClick(0);
		waitLog(gateway, "device 1 on");
		ImageView tile = (ImageView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.img_icon);
		assertEquals(R.drawable.on_lamp1, shadowOf(tile.getDrawable()).getCreatedFromResId());
		shadowOf(grid).performItemClick(0);
		waitLog(gateway, "device 1 off");
		shadowOf(grid).performItemClick(4);
		waitLog(gateway, "device 242 key 1");
	}

	@Test
	public void sceneRunsAndLeavingAsksFirst() throws Exception {
		seed(gateway, 1, 1, "客厅");
		MainActivity main = Loopback.connectLocally();
		main.findViewById(R.id.btn_showvf2).performClick();
		ListView scenes = (ListView) main.findViewById(R.id.lv_scene);
		assertEquals("娱乐 会客 用餐 睡眠 回家 离开", shown(null, scenes));
		shadowOf(scenes).performItemClick(0);
		waitLog(gateway, "scene 0 run");
		waitToast("场景执行成功");

		shadowOf(scenes).performItemClick(5);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您确认要执行此场景么?这样做会将关闭所有设备", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(scenes).performItemClick(5);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitLog(gateway, "scene 5 run");
		assertEquals("[room 1 added, scene 0 run, scene 5 run]", gateway.log().toString());
	}

	@Test
	public void remoteLinkShowsItsIconAndSceneRunSaysSuccess() throws Exception {
		seed(gateway, 1, 1, "客厅");
		MainActivity main = connectRemotely();
		assertEquals(R.drawable.long_range_login_true, icon(main));
		main.findViewById(R.id.btn_showvf2).performClick();
		shadowOf((ListView) main.findViewById(R.id.lv_scene)).performItemClick(1);
		waitLog(gateway, "scene 1 run");
		waitToast("场景执行成功");
	}

	@Test
	public void oneKeyArmsAGroupArmsAllAndDisarmsAll() throws Exception {
		seedHome(gateway);
		MainActivity main = Loopback.connectLocally();
		main.findViewById(R.id.btn_showvf3).performClick();
		ListView groups = (ListView) main.findViewById(R.id.lv_onekeysafe);
		assertEquals("夜间 全部布防 全部撤防", shown(null, groups));
		shadowOf(groups).performItemClick(0);
		waitLog(gateway, "sensor 1 armed");
		waitToast("执行夜间成功");

		shadowOf(groups).performItemClick(2);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("执行全部撤防", shadowOf(ask).getTitle().toString());
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitLog(gateway, "sensor 1 disarmed");
		waitToast("全部撤防执行成功");

		shadowOf(groups).performItemClick(1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitToast("全部布防执行成功");
		assertEquals("[onekey 1 run, sensor 1 armed, onekey all disarmed, sensor 1 disarmed, onekey all armed, sensor 1 armed]",
				gateway.log().subList(9, 15).toString());
	}

	@Test
	public void chosenFavouritesShowUnderFavourites() throws Exception {
		seedHome(gateway);
		MainActivity main = Loopback.connectLocally();
		tap(main, "添加");
		AddLikeActivity like = (AddLikeActivity) Loopback.open(shadowOf(main).getNextStartedActivity());
		ListView devices = (ListView) like.findViewById(R.id.lv_addlike);
		assertEquals("插座 警报 空调 台灯 窗帘", shown(null, devices));
		shadowOf(devices).performItemClick(2);
		shadowOf(devices).performItemClick(3);
		tap(like, "返回");
		tap(main, "菜单");
		main.findViewById(R.id.btn_showvf1).performClick();
		assertEquals("收藏设备:空调 台灯", shown((TextView) main.findViewById(R.id.tv_title1), (GridView) main.findViewById(R.id.gv_lamp)));
	}
}
