package com.ixvemex.activity;

import static org.junit.Assert.assertEquals;

import com.ixvemex.Loopback;
import com.ixvemex.MyApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.GatewayStandIn;

@RunWith(RobolectricTestRunner.class)
public class LocalConnectionTest {
	GatewayStandIn gateway;

	@Before
	public void up() throws Exception {
		gateway = Loopback.gateway();
	}

	@After
	public void down() throws InterruptedException {
		Loopback.end(gateway);
	}

	@Test
	public void searchFindsGatewayAndFirstLoginCreatesRoom() throws Exception {
		MainActivity main = Loopback.connectLocally();
		MyApplication app = (MyApplication) main.getApplication();
		assertEquals("我的房间", app.arrri.get(0).getRoomName());
		assertEquals("[room 1 added]", gateway.log().toString());
	}
}
