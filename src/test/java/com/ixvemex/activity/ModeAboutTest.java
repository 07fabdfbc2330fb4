package com.ixvemex.activity;

import static com.ixvemex.Loopback.open;
import static com.ixvemex.Loopback.settings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvemex.Loopback;
import com.ixvemex.R;
import com.ixvemex.WithGateway;

import java.net.DatagramSocket;
import java.net.InetSocketAddress;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ModeAboutTest extends WithGateway {

	@Test
	public void wifiModeChangeSendsTheNetworkAndReturnsToGatewayList() throws Exception {
		Activity config = settings(Loopback.connectLocally());
		Activity mode = open(config, "模式转换");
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
		Loopback.waitFor(() -> app.socketThread != null && app.isConnect, 10000);
	}

	@Test
	public void aboutShowsGatewayIdAndAddress() throws Exception {
		Activity config = settings(Loopback.connectLocally());
		Activity about = open(config, "关于");
		ListView rows = (ListView) about.findViewById(R.id.lv_about);
		assertEquals(5, rows.getAdapter().getCount());
		// the mode and the labels are blank in this copy
		for (int i = 0; i < 3; i++)
			assertEquals("", rows.getAdapter().getItem(i));
		assertEquals(Loopback.GATEWAY_ID, rows.getAdapter().getItem(3));
		assertEquals("127.0.0.2", rows.getAdapter().getItem(4));
	}

	@Test
	public void unansweredModeChangeEndsAtItsTimeoutSoASearchRunsAgain() throws Exception {
		Activity mode = open(settings(Loopback.connectLocally()), "模式转换");
		ListView aps = (ListView) mode.findViewById(R.id.lv_ap);
		assertTrue(Loopback.waitFor(() -> aps.getChildCount() >= 3, 8000));
		// its Wi-Fi module goes silent before the change (an open network: no key asked): a newer socket on its
		// address takes the set-up commands and answers none
		try (DatagramSocket silent = new DatagramSocket(null)) {
			silent.setReuseAddress(true);
			silent.bind(new InetSocketAddress("127.0.0.2", 48899));
			shadowOf(aps).performItemClick(2);
			Dialog change = ShadowDialog.getLatestDialog();
			// each of its seven set-up commands waits 1 s for an answer; then it waits for the answers to count five
			Thread.sleep(8000);
			assertTrue(Loopback.waitFor(() -> !change.isShowing(), 30000));
		}
		int seen = gateway.log().size();
		Loopback.tap(mode, "搜索");
		assertTrue(Loopback.waitFor(() -> gateway.log().lastIndexOf("wifi scan") >= seen, 8000));
	}
}
