package com.ixvemex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.RadioButton;

import com.ixvemex.activity.APListActivity;
import com.ixvemex.activity.MainActivity;
import com.ixvemex.util.SocThread;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.GatewayStandIn;

/** Test helpers: the address settings on loopback, the gateway stand-in, opening screens and waiting. */
public final class Loopback {
	public static final String GATEWAY_ID = "12345678";
	public static final String PASSWORD = "123456";

	static {
		System.setProperty("ixvemex.broadcast", "127.0.0.2");
		System.setProperty("ixvemex.relay", "127.0.0.1");
		System.setProperty("ixvemex.pwserver", "127.0.0.1");
	}

	private Loopback() {
	}

	public static GatewayStandIn gateway() throws Exception {
		return GatewayStandIn.start(GATEWAY_ID, PASSWORD);
	}

	/**
	 * Ends a test: stops the app's connection thread (its receive loop never pauses, so a thread left
	 * running keeps a core busy and may reconnect in a later test), then the stand-in.
	 */
	public static void end(GatewayStandIn gateway) throws InterruptedException {
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		SocThread thread = app.socketThread;
		if (thread != null) {
			thread.isThreadrun = false;
			thread.join(2000);
		}
		app.stopSocket();
		if (gateway != null) {
			gateway.close();
		}
	}

	/** Starts the screen an intent names, as the system would. */
	public static Activity open(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Runs the main looper until the condition holds, for at most the given milliseconds. */
	public static boolean waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
		return true;
	}

	/** Connects from the gateway list's local tab as a user does, and opens the main screen it leads to. */
	public static MainActivity connectLocally() throws Exception {
		APListActivity list = Robolectric.buildActivity(APListActivity.class).setup().get();
		((RadioButton) list.findViewById(R.id.btn_local)).performClick();
		ListView aps = (ListView) list.findViewById(R.id.lv_ap);
		assertTrue("gateway found", waitFor(() -> aps.getCount() > 0, 8000));
		shadowOf(aps).performItemClick(0);
		assertTrue("tables loaded", waitFor(() -> shadowOf(list).peekNextStartedActivity() != null, 10000));
		return (MainActivity) open(shadowOf(list).getNextStartedActivity());
	}
}
