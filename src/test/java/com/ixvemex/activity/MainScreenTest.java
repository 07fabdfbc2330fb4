/*
 * Exercises the main screen against a gateway object connected through Loopback: the side menu's
 * device lists, rooms and sensors, the link-state icon, switching devices, running scenes, one-key
 * arm and disarm, favourites, and how answers are handled after the app goes to the background.
 * Tests that need a full home call seedHome before connecting, since the app loads the gateway's
 * tables at connect time. Results are read from the gateway's log of received commands, from
 * toasts and dialogs, and from what each list's adapter builds, with names stripped of their zero
 * padding. Background threads answer on their own time, so checks wait with Loopback.waitFor or
 * waitLog rather than assuming order.
 */
package com.ixvemex.activity;

import static com.ixvemex.Loopback.record;
import static com.ixvemex.Loopback.tap;
import static com.ixvemex.Loopback.toast;
import static com.ixvemex.Loopback.waitLog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityThread;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvemex.Loopback;
import com.ixvemex.R;
import com.ixvemex.WithGateway;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MainScreenTest extends WithGateway {
	/** Two rooms, a device of each list (the air conditioner is IR unit 2, id 242), a sensor and a one-key group. */
	void seedHome() {
		gateway.store(record(1, 1, "客厅"));
		gateway.store(record(1, 2, "卧室"));
		gateway.store(record(2, 1, 1, 1, "插座", 1));
		gateway.store(record(2, 1, 2, 102, "台灯", 2));
		gateway.store(record(2, 1, 7, 201, "窗帘", 2));
		gateway.store(record(2, 1, 10, 221, "警报", 1));
		gateway.store(record(3, 2, 2, 3, "空调", 1));
		gateway.store(record(6, 1, 0, 0, 0, 0xe9, "门磁", 1, 1, 0));
		gateway.store(record(8, 1, "夜间", 1, 1));
	}

	/** The title and the names the list's rows show (a name read from the gateway keeps its zero padding). */
	static String shown(TextView title, AdapterView<?> list) {
		List<String> n = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			n.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_name)).getText().toString());
		return ((title == null ? "" : title.getText() + ":") + String.join(" ", n)).replace("\0", "");
	}

	/**
	 * The icon is compared by the resource it was created from, e.g. local_login_true while linked
	 * locally.
	 */
	static int icon(MainActivity main) {
		return shadowOf(((ImageView) main.findViewById(R.id.img_logintype)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void sideMenuShowsEachListAndTheLinkState() throws Exception {
		seedHome();
		MainActivity main = Loopback.connectLocally();
		assertEquals(R.drawable.local_login_true, icon(main));
		TextView title = (TextView) main.findViewById(R.id.tv_title1);
		GridView grid = (GridView) main.findViewById(R.id.gv_lamp);
		// Each menu entry pairs with the list at the same index; the expected lists show type 102
		// under lights, 201 under curtains, 1 and the IR unit under appliances and 221 under
		// other.
		int[] entries = { R.id.btn_alllamp, R.id.btn_lightlamp, R.id.btn_curtainlamp, R.id.btn_electriclamp, R.id.btn_other,
				R.id.btn_showvf1 };
		String[] lists = { "全部设备:插座 台灯 窗帘 警报 空调", "灯光设备:台灯", "窗帘设备:窗帘", "家电设备:插座 空调", "其他设备:警报", "收藏设备:" };
		for (int i = 0; i < entries.length; i++) {
			// The menu is opened again before each entry.
			tap(main, "菜单");
			main.findViewById(entries[i]).performClick();
			assertEquals(lists[i], shown(title, grid));
		}
		// The add-favourite button shows on the favourites list, the last one picked.
		assertEquals(View.VISIBLE, main.findViewById(R.id.btn_addlike).getVisibility());

		tap(main, "菜单");
		ListView rooms = (ListView) main.findViewById(R.id.lv_room);
		// Its result is not asserted, since shown reads the adapter, which does not need laid-out
		// rows.
		Loopback.waitFor(() -> rooms.getChildCount() == 2, 2000);
		assertEquals("客厅 卧室", shown(null, rooms));
		shadowOf(rooms).performItemClick(1);
		// Room 2 holds the lamp and the curtain, the two devices seeded with room 2 as their last
		// argument.
		assertEquals("卧室设备:台灯 窗帘", shown(title, grid));
		assertEquals(View.GONE, main.findViewById(R.id.btn_addlike).getVisibility());

		tap(main, "菜单");
		main.findViewById(R.id.btn_transducer).performClick();
		GridView sensors = (GridView) main.findViewById(R.id.gv_lamp2);
		// Sensors have their own grid, which replaces the device grid while shown.
		assertEquals("安防设备:门磁", shown(title, sensors));
		assertEquals(View.VISIBLE, sensors.getVisibility());
		assertEquals(View.GONE, grid.getVisibility());

		// the gateway goes away: the next switches fail to go out, and the icon shows the link lost
		gateway.close();
		tap(main, "菜单");
		main.findViewById(R.id.btn_alllamp).performClick();
		// Up to five taps, each waiting up to a second: the first send after closing may still go
		// out, so the icon changes only once a send fails.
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
		seedHome();
		MainActivity main = Loopback.connectLocally();
		main.findViewById(R.id.btn_alllamp).performClick();
		GridView grid = (GridView) main.findViewById(R.id.gv_lamp);
		// The first tap switches the socket on and its tile turns to the on icon; the second
		// switches it off.
		shadowOf(grid).performItemClick(0);
		waitLog(gateway, "device 1 on");
		ImageView tile = (ImageView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.img_icon);
		assertEquals(R.drawable.on_lamp1, shadowOf(tile.getDrawable()).getCreatedFromResId());
		shadowOf(grid).performItemClick(0);
		waitLog(gateway, "device 1 off");
		// Tile 4 is the air conditioner, which sends key 1 to its IR id 242 instead of a switch.
		shadowOf(grid).performItemClick(4);
		waitLog(gateway, "device 242 key 1");
	}

	@Test
	public void sceneRunsAndLeavingAsksFirst() throws Exception {
		gateway.store(record(1, 1, "客厅"));
		MainActivity main = Loopback.connectLocally();
		main.findViewById(R.id.btn_showvf2).performClick();
		ListView scenes = (ListView) main.findViewById(R.id.lv_scene);
		// Six scenes are listed though only a room was stored.
		assertEquals("娱乐 会客 用餐 睡眠 回家 离开", shown(null, scenes));
		shadowOf(scenes).performItemClick(0);
		waitLog(gateway, "scene 0 run");
		toast("场景执行成功");

		shadowOf(scenes).performItemClick(5);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您确认要执行此场景么?这样做会将关闭所有设备", shadowOf(ask).getMessage().toString());
		// The positive button declines: the log below holds scene 5 once, from the negative button
		// pressed next.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(scenes).performItemClick(5);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitLog(gateway, "scene 5 run");
		assertEquals("[room 1 added, scene 0 run, scene 5 run]", gateway.log().toString());
	}

	@Test
	public void remoteLinkShowsItsIconAndSceneRunSaysSuccess() throws Exception {
		gateway.store(record(1, 1, "客厅"));
		// The relay link shows its own link icon.
		MainActivity main = Loopback.connectRemotely();
		assertEquals(R.drawable.long_range_login_true, icon(main));
		main.findViewById(R.id.btn_showvf2).performClick();
		shadowOf((ListView) main.findViewById(R.id.lv_scene)).performItemClick(1);
		waitLog(gateway, "scene 1 run");
		toast("场景执行成功");
	}

	@Test
	public void oneKeyArmsAGroupArmsAllAndDisarmsAll() throws Exception {
		seedHome();
		MainActivity main = Loopback.connectLocally();
		main.findViewById(R.id.btn_showvf3).performClick();
		ListView groups = (ListView) main.findViewById(R.id.lv_onekeysafe);
		// The stored group comes first, followed by the arm-all and disarm-all entries.
		assertEquals("夜间 全部布防 全部撤防", shown(null, groups));
		shadowOf(groups).performItemClick(0);
		waitLog(gateway, "sensor 1 armed");
		toast("执行夜间成功");

		// Disarm-all asks first; its negative button confirms.
		shadowOf(groups).performItemClick(2);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("执行全部撤防", shadowOf(ask).getTitle().toString());
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitLog(gateway, "sensor 1 disarmed");
		toast("全部撤防执行成功");

		shadowOf(groups).performItemClick(1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		toast("全部布防执行成功");
		// Entries 9 to 14 are the six lines the three runs produced: each group or all-sensor run
		// is followed by the matching action on sensor 1.
		assertEquals("[onekey 1 run, sensor 1 armed, onekey all disarmed, sensor 1 disarmed, onekey all armed, sensor 1 armed]",
				gateway.log().subList(9, 15).toString());
	}

	@Test
	public void chosenFavouritesShowUnderFavourites() throws Exception {
		seedHome();
		MainActivity main = Loopback.connectLocally();
		AddLikeActivity like = (AddLikeActivity) Loopback.open(main, "添加");
		ListView devices = (ListView) like.findViewById(R.id.lv_addlike);
		// This list orders the devices differently from the main grid, so picks 2 and 3 are the
		// air conditioner and the lamp.
		assertEquals("插座 警报 空调 台灯 窗帘", shown(null, devices));
		shadowOf(devices).performItemClick(2);
		shadowOf(devices).performItemClick(3);
		tap(like, "返回");
		tap(main, "菜单");
		main.findViewById(R.id.btn_showvf1).performClick();
		// The two picks then make up the favourites list, in the order picked.
		assertEquals("收藏设备:空调 台灯", shown((TextView) main.findViewById(R.id.tv_title1), (GridView) main.findViewById(R.id.gv_lamp)));
	}

	@Test
	public void armAllWhenTheGroupListIsNull() throws Exception {
		Loopback.connectLocally();
		// With no group list, a fresh main screen's first entry is arm-all, which still reaches
		// the gateway after the negative button confirms.
		app.arroi = null;
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf((ListView) main.findViewById(R.id.lv_onekeysafe)).performItemClick(0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitLog(gateway, "onekey all armed");
	}

	/** Waits for the toast and checks it was the only one shown since the last reset. */
	static void toastOnce(String text) throws InterruptedException {
		assertTrue(text, Loopback.waitFor(() -> text.equals(toast()), 15000));
		// A handler registered twice would show the toast twice and make the count 2.
		assertEquals(text + " shown once", 1, ShadowToast.shownToastCount());
		ShadowToast.reset();
	}

	@Test
	public void afterLeavingAndReturningEachAnswerIsHandledOnce() throws Exception {
		gateway.store(record(1, 1, "客厅"));
		MainActivity main = Loopback.connectLocally();
		// the app goes to the background and comes back
		Instrumentation in = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
		in.callActivityOnPause(main);
		in.callActivityOnStop(main);
		in.callActivityOnRestart(main);
		in.callActivityOnStart(main);
		in.callActivityOnResume(main);
		main.findViewById(R.id.btn_showvf2).performClick();
		ShadowToast.reset();
		shadowOf((ListView) main.findViewById(R.id.lv_scene)).performItemClick(0);
		toastOnce("场景执行成功");
		// the gateway restarts: the lost link starts one auto-login (one wait shown), which reloads the tables once
		ShadowDialog.reset();
		gateway.close();
		gateway = Loopback.gateway();
		gateway.store(record(1, 1, "客厅"));
		toastOnce("获取数据成功");
		assertEquals("one auto-login's wait shown", 1, ShadowDialog.getShownDialogs().size());
	}
}
