package com.ixvemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ixvemex.activity.APListActivity;
import com.ixvemex.activity.MainActivity;
import com.ixvemex.activity.Password_firstEidit;
import com.ixvemex.util.SocThread;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.GatewayStandIn;

/**
 * Test helpers: the address settings on loopback, the gateway stand-in and its records, opening
 * screens, tapping and waiting.
 */
public final class Loopback {
	public static final String GATEWAY_ID = "12345678";
	public static final String PASSWORD = "123456";
	// the add frame's size by table: room 21, device 24, sensor 28, event and one-key group 85
	static final int[] SIZE = { 0, 21, 24, 24, 0, 0, 28, 85, 85 };
	/** Screens next() started in this test; sweep() destroys the finished ones. */
	static final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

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
	 * Ends a test: stops the app's connection thread (a thread left running may reconnect in a later
	 * test) and waits for it to end, then the stand-in.
	 */
	public static void end(GatewayStandIn gateway) throws InterruptedException {
		screens.clear();
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		SocThread thread = app.socketThread;
		app.stopSocket();
		if (thread != null) {
			thread.join(2000);
		}
		if (gateway != null) {
			gateway.close();
		}
	}

	/**
	 * A record for gateway.store, as the app's add frame (b3) for the table carries it: the fields in
	 * order, a String being a name (10 bytes UTF-16BE); what the fields leave of the frame is ff
	 * (unused event/group pairs).
	 */
	public static byte[] record(int table, Object... fields) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		b.writeBytes(new byte[] { (byte) 0xaa, 0x55, 1, 1, 1, 1, (byte) (SIZE[table] - 7), (byte) 0xb3, (byte) table, 0 });
		for (Object f : fields)
			if (f instanceof String)
				b.writeBytes(Arrays.copyOf(((String) f).getBytes(StandardCharsets.UTF_16BE), 10));
			else
				b.write((Integer) f);
		byte[] r = Arrays.copyOf(b.toByteArray(), SIZE[table]);
		Arrays.fill(r, b.size(), r.length, (byte) 0xff);
		return r;
	}

	/** Starts the screen an intent names, as the system would. */
	public static Activity open(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Starts the app from its launcher entry and opens the screen its logo screen moves on to. */
	public static Activity launch() throws ClassNotFoundException {
		Activity logo = open(RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.ixvemex"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		return open(shadowOf(logo).getNextStartedActivity());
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

	/** Waits for the stand-in to report the line. */
	public static void waitLog(GatewayStandIn g, String line) throws InterruptedException {
		assertTrue(line + " in " + g.log(), waitFor(() -> g.log().contains(line), 8000));
	}

	/** The latest toast's text (a name read from the gateway keeps its zero padding: dropped). */
	public static String toast() {
		return String.valueOf(ShadowToast.getTextOfLatestToast()).replace("\0", "");
	}

	/** Waits for the app to show this toast, forgets the toasts shown so far and lets finished screens go. */
	public static void toast(String text) throws InterruptedException {
		waitFor(() -> text.equals(toast()), 8000);
		assertEquals(text, toast());
		ShadowToast.reset();
		sweep();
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

	/** Types an id and a password on the gateway list's remote tab (the default one) and taps login. */
	public static APListActivity login(APListActivity list, String id, String password) {
		((EditText) list.findViewById(R.id.wgname)).setText(id);
		((EditText) list.findViewById(R.id.password)).setText(password);
		list.findViewById(R.id.btn_login).performClick();
		return list;
	}

	/** Logs in remotely from the gateway list as a user does and opens the main screen it leads to. */
	public static MainActivity connectRemotely() throws Exception {
		ActivityController<APListActivity> c = Robolectric.buildActivity(APListActivity.class).setup();
		APListActivity list = login(c.get(), GATEWAY_ID, PASSWORD);
		assertTrue("tables loaded", waitFor(() -> shadowOf(list).peekNextStartedActivity() != null, 15000));
		// the list has finished itself: the system destroys it, which also ends its 20 s login timeout
		c.pause().stop().destroy();
		return (MainActivity) open(shadowOf(list).getNextStartedActivity());
	}

	/** From the main screen's side menu to the settings screen; a fresh install first asks for a settings password. */
	public static Activity settings(MainActivity main) throws Exception {
		tap(main, "菜单");
		Activity first = open(main, "设置");
		assertEquals(Password_firstEidit.class, first.getClass());
		type(first, R.id.password1, "1234");
		type(first, R.id.password2, "1234");
		first.findViewById(R.id.btn_ok).performClick();
		sweep();
		return open(main, "设置");
	}

	/** The shown view showing the text (the layouts bind many buttons by onClick, without an id), or null. */
	public static View find(Activity a, String text) {
		return find(a.getWindow().getDecorView(), text);
	}

	static View find(View v, String text) {
		if (v.getVisibility() != View.VISIBLE)
			return null;
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), text);
			if (found != null)
				return found;
		}
		return null;
	}

	/** Taps the view showing the text, or the row holding it. */
	public static void tap(Activity a, String text) {
		View v = find(a, text);
		assertNotNull("\"" + text + "\" on " + a.getClass().getSimpleName(), v);
		click(v);
	}

	/** Clicks the view, or the row that holds it. */
	public static void click(View v) {
		while (!v.isClickable())
			v = (View) v.getParent();
		ShadowToast.reset();
		v.performClick();
		idle();
		sweep();
	}

	/** Taps the view showing the text and opens the screen it starts. */
	public static Activity open(Activity from, String text) throws Exception {
		shadowOf(from).clearNextStartedActivities();
		tap(from, text);
		return next(from);
	}

	/** Taps a row of a list and opens the screen it starts. */
	public static Activity row(Activity from, AdapterView<?> list, int position) throws Exception {
		shadowOf(from).clearNextStartedActivities();
		shadowOf(list).performItemClick(position);
		return next(from);
	}

	/** Opens the screen the activity started, keeping it so that sweep() can end it. */
	public static Activity next(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("a screen started from " + from.getClass().getSimpleName(), intent);
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		ActivityController<? extends Activity> c = Robolectric.buildActivity(type, intent).setup();
		screens.add(c);
		focus(c.get());
		return c.get();
	}

	/** Robolectric reports no focused view unless told: tell it the window's real one. */
	public static void focus(Activity a) {
		shadowOf(a).setCurrentFocus(a.getWindow().getCurrentFocus());
	}

	/** Touches the field, as a user does before typing, and types the text. */
	public static void type(Activity a, int id, String text) {
		EditText field = (EditText) a.findViewById(id);
		field.requestFocus();
		focus(a);
		field.setText(text);
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Destroys finished screens; the screen left on top comes back to the front. */
	public static void sweep() {
		boolean gone = false;
		for (int i = screens.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> c = screens.get(i);
			if (c.get().isFinishing() && !c.get().isDestroyed()) {
				c.pause().stop().destroy();
				screens.remove(i);
				gone = true;
			}
		}
		if (gone && !screens.isEmpty())
			screens.get(screens.size() - 1).pause().resume();
		idle();
	}
}
