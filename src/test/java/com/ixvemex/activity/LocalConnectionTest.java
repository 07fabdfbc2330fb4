/*
 * Checks that a local search reaches the gateway and that the first login on an empty gateway
 * creates one room.
 */
package com.ixvemex.activity;

import static org.junit.Assert.assertEquals;

import com.ixvemex.Loopback;
import com.ixvemex.WithGateway;

import org.junit.Test;

public class LocalConnectionTest extends WithGateway {

	@Test
	public void searchFindsGatewayAndFirstLoginCreatesRoom() throws Exception {
		Loopback.connectLocally();
		assertEquals("我的房间", app.arrri.get(0).getRoomName());
		assertEquals("[room 1 added]", gateway.log().toString());
	}
}
