package com.ixvemex.activity;

import static com.ixvemex.activity.SettingsLockTest.byText;
import static com.ixvemex.activity.SettingsLockTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvemex.Loopback;
import com.ixvemex.MyApplication;
import com.ixvemex.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.GatewayStandIn;

@RunWith(RobolectricTestRunner.class)
public class ModeAboutTest {
	GatewayStandIn gateway;

	@Before
	public void up() throws Exception {
		gateway = Loopback.gateway();
	}

	@After
	public void down() throws InterruptedException {
		Loopback.end(gateway);
	}

	/** Opens settings from the main screen's menu: the first time asks for a settings password. */
	static Activity settings(MainActivity main) throws Exception {
		Activity first = click(main, byText(main, "设置"));
		SettingsLockTest.type(first, R.id.btn_ok, R.id.password1, "1234", R.id.password2, "1234");
		return click(main, byText(main, "设置"));
	}

	@Test
	public void wifiModeChangeSendsTheNetworkAndReturnsToGatewayList() throws Exception {
		MainActivity main = Loopback.connectLocally();
		Activity config = settings(main);
		Activity mode = click(config, byText(config, "模式转换"));
		ListView aps = (ListView) mode.findViewById(R.id.lv_ap);
		assertTrue(Loopback.waitFor(() -> aps.getChildCount() >= 3, 8000));
		assertEquals("HomeWiFi", ((TextView) aps.getChildAt(0).findViewById(R.id.tv_apname)).getText().toString());
		assertEquals("Office", ((TextView) aps.getChildAt(1).findViewById(R.id.tv_apname)).getText().toString());
		assertEquals("Guest", ((TextView) aps.getChildAt(2).findViewById(R.id.tv_apname)).getText().toString());

		shadowOf(mode).clearNextStartedActivities();
		shadowOf(aps).performItemClick(0);
		Dialog key = ShadowDialog.getLatestDialog();
		assertEquals("请输入密码", ((TextView) key.findViewById(R.id.dialog_title)).getText().toString());
		((EditText) key.findViewById(R.id.dialog_info)).setText("secret88");
		key.findViewById(R.id.dialog_positive_btn).performClick();
		// the settings, then station mode and the module's restart
		assertTrue(Loopback.waitFor(() -> gateway.log().contains("wifi Z"), 20000));
		assertTrue(gateway.log().contains("wifi set ssid=HomeWiFi key=WPA2PSK,AES,secret88"));
		assertTrue(gateway.log().contains("wifi WMODE=STA"));
		assertTrue(mode.isFinishing());
		assertTrue(ShadowToast.showedToast("模式转换成功"));
		int lists = 0;
		for (Intent i; (i = shadowOf(mode).getNextStartedActivity()) != null;)
			lists += i.getComponent().getClassName().equals(APListActivity.class.getName()) ? 1 : 0;
		assertEquals(1, lists);
		// the main screen behind reconnects by itself: let it settle before the stand-in closes
		MyApplication app = (MyApplication) main.getApplication();
		Loopback.waitFor(() -> app.socketThread != null && app.isConnect, 10000);
	}

	@Test
	public void aboutShowsGatewayIdAndAddress() throws Exception {
		Activity config = settings(Loopback.connectLocally());
		Activity about = click(config, byText(config, "关于"));
		ListView rows = (ListView) about.findViewById(R.id.lv_about);
		assertEquals(5, rows.getAdapter().getCount());
		// the mode and the labels are blank in this copy
		for (int i = 0; i < 3; i++)
			assertEquals("", rows.getAdapter().getItem(i));
		assertEquals(Loopback.GATEWAY_ID, rows.getAdapter().getItem(3));
		assertEquals("127.0.0.2", rows.getAdapter().getItem(4));
	}
}
