package com.ixvemex;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.GatewayStandIn;

/** A test with the gateway stand-in on loopback: started before each test, ended after it. */
@RunWith(RobolectricTestRunner.class)
public abstract class WithGateway {
	protected final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
	protected GatewayStandIn gateway;

	@Before
	public void startGateway() throws Exception {
		gateway = Loopback.gateway();
	}

	@After
	public void endGateway() throws InterruptedException {
		Loopback.end(gateway);
	}
}
