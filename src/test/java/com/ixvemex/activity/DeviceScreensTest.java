package com.ixvemex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvemex.Loopback;
import com.ixvemex.R;
import com.ixvemex.WithGateway;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

public class DeviceScreensTest extends WithGateway {
	/**
	 * The log size at the last connect or sent() call, where sent() starts reading.
	 */
	int seen;

	/** Seeds room 1 and the devices (table, id on the wire, wire type), connects and shows all devices. */
	MainActivity connect(int... devices) throws Exception {
		// Table 2 records start with 1 and the other tables' records start with 2, followed by the
		// id, the wire type, a name "设备n" and 1.
		gateway.store(Loopback.record(1, 1, "客厅"));
		for (int i = 0; i < devices.length; i += 3)
			gateway.store(Loopback.record(devices[i], devices[i] == 2 ? 1 : 2, devices[i + 1], devices[i + 2], "设备" + i / 3, 1));
		MainActivity main = Loopback.connectLocally();
		main.findViewById(R.id.btn_alllamp).performClick();
		// Marks the log so that the setup traffic is left out of sent().
		seen = gateway.log().size();
		return main;
	}

	/** Taps the config button of the tile at the position and opens the device screen it starts. */
	static Activity open(MainActivity main, int position) throws Exception {
		GridView grid = (GridView) main.findViewById(R.id.gv_lamp);
		// The grid fills its children only after layout, so the test waits until the tile at this
		// position exists.
		Loopback.waitFor(() -> grid.getChildCount() > position, 2000);
		grid.getChildAt(position).findViewById(R.id.btn_config).performClick();
		Activity a = Loopback.open(shadowOf(main).getNextStartedActivity());
		// Waits until the screen has a width, because drag positions are computed from view
		// widths.
		Loopback.waitFor(() -> a.getWindow().getDecorView().getWidth() > 0, 2000);
		return a;
	}

	/** Does the action and waits for the stand-in to report the line. */
	void act(Runnable action, String line) throws InterruptedException {
		// Counting from the size before the action means an identical line logged earlier cannot
		// pass. For example, with "device 2 on" at index 3 and n = 5, only a new entry at index 5
		// or later counts.
		int n = gateway.log().size();
		action.run();
		assertTrue(line + " in " + gateway.log(), Loopback.waitFor(() -> gateway.log().lastIndexOf(line) >= n, 5000));
	}

	/** Taps views by id, waiting after each for the stand-in to report what it was told. */
	void tap(Activity a, Object... idThenLine) throws InterruptedException {
		// The arguments come in id and expected-line pairs, and each tap waits for its own line,
		// so the order seen in sent() matches the order of the taps.
		for (int i = 0; i < idThenLine.length; i += 2) {
			View v = a.findViewById((Integer) idThenLine[i]);
			act(() -> v.performClick(), (String) idThenLine[i + 1]);
		}
	}

	/** Taps open, stop, close and setting on a screen of the 7_x buttons (roller, Roman blind, window pusher). */
	void openStopCloseAndSet(Activity a, int id) throws InterruptedException {
		String d = "device " + id + " ";
		tap(a, R.id.bt_lamp_7_1, d + "open", R.id.bt_lamp_7_2, d + "stop", R.id.bt_lamp_7_3, d + "close",
				R.id.tv_setting, d + "setting");
	}

	/** What the stand-in reported since the last call. */
	String sent() {
		List<String> log = gateway.log();
		// Example: with seen = 4 and 6 entries, this returns entries 4 and 5 and moves seen to 6.
		String s = log.subList(seen, log.size()).toString();
		seen = log.size();
		return s;
	}

	/** Drags on the view from one x to another at mid-height (down, move, up). */
	static void drag(View v, float from, float to) {
		long t = SystemClock.uptimeMillis();
		float y = v.getHeight() / 2f;
		// All three events share one timestamp. When to equals from, no move is sent, so the drag
		// is a plain touch and release at that x.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
		if (to != from)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, to, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, to, y, 0));
	}

	/** Opens the only device's screen (a switch of the wire type), switches it on and off, checks what went out. */
	void switchesOnAndOff(int id, int wireType) throws Exception {
		Activity screen = open(connect(2, id, wireType), 0);
		tap(screen, R.id.btn_open, "device " + id + " on", R.id.btn_close, "device " + id + " off");
		assertEquals("[device " + id + " on, device " + id + " off]", sent());
	}

	@Test
	public void powerSwitchSwitches() throws Exception {
		switchesOnAndOff(1, 1);
	}

	@Test
	public void dimmerSwitchesAndDims() throws Exception {
		Activity dimmer = open(connect(2, 2, 102), 0);
		tap(dimmer, R.id.btn_open, "device 2 on", R.id.btn_close, "device 2 off");
		View light = dimmer.findViewById(R.id.seekbar_light);
		int d = light.getWidth();
		// A touch at half the bar's width is expected to set level 50.
		act(() -> drag(light, d / 2f, d / 2f), "device 2 level 50");
	}

	@Test
	public void smartSwitchSwitches() throws Exception {
		switchesOnAndOff(3, 101);
	}

	@Test
	public void airConditionerKeysGoToItsUnit() throws Exception {
		Activity ac = open(connect(2, 1, 1, 3, 2, 3), 1);
		tap(ac, R.id.btn_air_mode_change, "device 242 key 2", R.id.btn_air_speed_change, "device 242 key 3",
				R.id.btn_air_direction_change, "device 242 key 4", R.id.btn_air_degree_sum, "device 242 key 5");
		TextView degree = (TextView) ac.findViewById(R.id.tv_degree);
		// The display updates asynchronously after the last key, so the test polls for up to a
		// second before asserting.
		Loopback.waitFor(() -> "21°C".equals(degree.getText().toString()), 1000);
		assertEquals("21°C", degree.getText().toString());
		tap(ac, R.id.btn_air_degree_multy, "device 242 key 6", R.id.btn_air_close, "device 242 key 1");
	}

	@Test
	public void ledSwitchesChangesModeDimsAndColours() throws Exception {
		Activity led = open(connect(2, 5, 103), 0);
		// The screen sends the lamp's colour mode as soon as it opens, before any tap.
		Loopback.waitLog(gateway, "device 5 colour");
		tap(led, R.id.btn_open, "device 5 on", R.id.btn_close, "device 5 off", R.id.btn_tpye, "device 5 white");
		assertEquals("-白光", ((TextView) led.findViewById(R.id.tv_tpye)).getText().toString());
		// Choosing white hides the colour strip.
		assertEquals(View.GONE, led.findViewById(R.id.colorDisk).getVisibility());
		assertEquals("[device 5 colour, device 5 on, device 5 off, device 5 white]", sent());
		View light = led.findViewById(R.id.seekbar_light);
		act(() -> drag(light, light.getWidth() / 2f, light.getWidth() / 2f), "device 5 level 50");
		tap(led, R.id.btn_tpye, "device 5 colour");
		View colours = led.findViewById(R.id.colorDisk);
		// The strip shows again after switching back to colour, and a drag needs its laid-out
		// width.
		Loopback.waitFor(() -> colours.getWidth() > 0, 2000);
		// the left end of the strip is red
		act(() -> drag(colours, 1, 1), "device 5 colour r=255 g=0 b=0 w=31");
	}

	@Test
	public void tvAndMusicKeysGoToTheirUnits() throws Exception {
		MainActivity main = connect(3, 2, 2, 3, 2, 4);
		Activity tv = open(main, 0);
		tap(tv, R.id.btn_1, "device 252 key 1", R.id.btn_2, "device 252 key 2", R.id.btn_22, "device 252 key 22");
		Activity music = open(main, 1);
		tap(music, R.id.btn_1, "device 262 key 1", R.id.btn_10, "device 262 key 10");
		assertEquals("[device 252 key 1, device 252 key 2, device 252 key 22, device 262 key 1, device 262 key 10]", sent());
	}

	@Test
	public void curtainsOpenStopCloseAndSet() throws Exception {
		// Two curtains with wire types 201 and 202. The first uses the 6_x buttons and the second
		// the 7_x ones.
		MainActivity main = connect(2, 7, 201, 2, 8, 202);
		Activity curtain = open(main, 0);
		tap(curtain, R.id.bt_lamp_6_1, "device 7 open");
		ImageView picture = (ImageView) curtain.findViewById(R.id.iv_lamp);
		// After open, the picture is expected to come from window_h_on.
		assertEquals(R.drawable.window_h_on, shadowOf(picture.getDrawable()).getCreatedFromResId());
		tap(curtain, R.id.bt_lamp_6_2, "device 7 stop", R.id.bt_lamp_6_3, "device 7 close", R.id.tv_setting, "device 7 setting");
		openStopCloseAndSet(open(main, 1), 8);
		assertEquals("[device 7 open, device 7 stop, device 7 close, device 7 setting, "
				+ "device 8 open, device 8 stop, device 8 close, device 8 setting]", sent());
	}

	@Test
	public void sirenSwitches() throws Exception {
		switchesOnAndOff(10, 221);
	}

	@Test
	public void mechanicalHandOpensOnOpenAndClosesOnClose() throws Exception {
		switchesOnAndOff(11, 222);
	}

	@Test
	public void romanBlindAndWindowPusherOpenStopCloseAndSet() throws Exception {
		MainActivity main = connect(2, 12, 203, 2, 13, 204);
		openStopCloseAndSet(open(main, 0), 12);
		openStopCloseAndSet(open(main, 1), 13);
		assertEquals("[device 12 open, device 12 stop, device 12 close, device 12 setting, "
				+ "device 13 open, device 13 stop, device 13 close, device 13 setting]", sent());
	}

	@Test
	public void valveAndStrobeSwitch() throws Exception {
		MainActivity main = connect(2, 14, 223, 2, 15, 224);
		Activity valve = open(main, 0);
		assertEquals("电磁阀", ((TextView) valve.findViewById(R.id.tv_title)).getText().toString());
		tap(valve, R.id.btn_open, "device 14 on", R.id.btn_close, "device 14 off");
		Activity strobe = open(main, 1);
		assertEquals("频闪灯", ((TextView) strobe.findViewById(R.id.tv_title)).getText().toString());
		tap(strobe, R.id.btn_open, "device 15 on", R.id.btn_close, "device 15 off");
		assertEquals("[device 14 on, device 14 off, device 15 on, device 15 off]", sent());
	}

	@Test
	public void delayBarSetsOffOrOnAfterMinutesAndCancels() throws Exception {
		// Seven switch-like devices. Their ids, in tile order, are repeated in the array below to
		// build the expected lines.
		MainActivity main = connect(2, 1, 1, 2, 2, 102, 2, 3, 101, 2, 5, 103, 2, 10, 221, 2, 11, 222, 2, 14, 223);
		for (int p = 0; p < 7; p++) {
			Activity screen = open(main, p);
			View bar = screen.findViewById(R.id.delay);
			String d = "device " + new int[] { 1, 2, 3, 5, 10, 11, 14 }[p] + " delay ";
			// The off side spans w/10 to w/2 in 125 steps. For example, with w = 1000 the step is
			// (500 - 100) / 125 = 3.2, so the 30-minute drag ends at 100 + 90.5 × 3.2 = 389.6. The
			// on drag ends at 500 + 5 × 3.2 + 44.5 × 3.2 = 658.4. The half step puts each point
			// between step boundaries.
			float w = bar.getWidth(), step = (w / 2 - w / 10) / 125;
			// 30 minutes from the left end of the off side; 45 from the start of the on side
			act(() -> drag(bar, w / 2, w / 10 + 90.5f * step), d + "30 min off");
			act(() -> drag(bar, w / 2, w / 2 + 5 * step + 44.5f * step), d + "45 min on");
			// Releasing at the centre cancels the delay.
			act(() -> drag(bar, w / 2, w / 2), d + "cancel");
		}
	}

	@Test
	public void ledScreenCountsEachAcknowledgedChangeOnceAfterComingBack() throws Exception {
		MainActivity main = connect(2, 5, 103);
		GridView grid = (GridView) main.findViewById(R.id.gv_lamp);
		Loopback.waitFor(() -> grid.getChildCount() > 0, 2000);
		// The config tap only records an intent. The controller built below is kept so that the
		// screen can be sent to the background later.
		grid.getChildAt(0).findViewById(R.id.btn_config).performClick();
		int opened = app.tv5;
		// the screen sends the lamp's mode on opening; the acknowledgement raises the version
		ActivityController<Lamp4Activity> c = Robolectric.buildActivity(Lamp4Activity.class, shadowOf(main).getNextStartedActivity()).setup();
		assertTrue(Loopback.waitFor(() -> app.tv5 > opened, 5000));
		// to the background and back (restart() starts the screen again, as the system does)
		c.pause().stop().restart().resume();
		int version = app.tv5;
		tap(c.get(), R.id.btn_tpye, "device 5 white");
		Loopback.waitFor(() -> app.tv5 > version, 5000);
		// Drains the looper so that a second count, if one were posted, would land before the
		// assertion.
		Loopback.idle();
		assertEquals(version + 1, app.tv5);
	}

	@Test
	public void ledBarsNarrowerThanTheScreenOrWrappedKeepTheirEnds() throws Exception {
		Activity led = open(connect(2, 5, 103), 0);
		View light = led.findViewById(R.id.seekbar_light), delay = led.findViewById(R.id.delay);
		int screen = light.getWidth();
		// Shrinks the brightness bar to three quarters of its width, so that its right end is no
		// longer the screen's edge.
		light.getLayoutParams().width = screen * 3 / 4;
		delay.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
		light.requestLayout();
		Loopback.waitFor(() -> light.getWidth() < screen, 2000);
		int w = light.getWidth();
		// the bar's own right margin is 100%, touched inside it or dragged past the bar
		act(() -> drag(light, w / 2f, w - 1), "device 5 level 100");
		// Dragging to the screen's width, past the bar's right end, is still expected to give 100.
		act(() -> drag(light, w / 2f, screen), "device 5 level 100");
		// a wrapped bar is as wide as its picture
		assertEquals(BitmapFactory.decodeResource(led.getResources(), R.drawable.piccolor).getWidth(), delay.getWidth());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void ledBarsDrawAgainAfterLeavingAndRejoiningTheWindow() throws Exception {
		Activity led = open(connect(2, 5, 103), 0);
		// Passes as long as both draws finish without throwing. The picture is never compared.
		View root = led.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
		// Each bar is detached and reattached at its old index, so the layout order stays the
		// same.
		for (int id : new int[] { R.id.seekbar_light, R.id.colorDisk, R.id.delay }) {
			View bar = led.findViewById(id);
			ViewGroup parent = (ViewGroup) bar.getParent();
			int at = parent.indexOfChild(bar);
			parent.removeView(bar);
			parent.addView(bar, at);
		}
		Loopback.idle();
		root.draw(new Canvas(picture));
	}

	/** Opens the device screen of the tile at the position as open() does, keeping its controller. */
	static ActivityController<? extends Activity> screen(MainActivity main, int position) throws Exception {
		GridView grid = (GridView) main.findViewById(R.id.gv_lamp);
		// The grid only keeps views for visible tiles, so the test scrolls first and then indexes
		// children relative to the first visible one. For example, position 9 with first visible 4
		// is child 5.
		grid.setSelection(position);
		Loopback.waitFor(() -> grid.getChildAt(position - grid.getFirstVisiblePosition()) != null, 2000);
		grid.getChildAt(position - grid.getFirstVisiblePosition()).findViewById(R.id.btn_config).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		ActivityController<? extends Activity> c = Robolectric
				.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
		Loopback.waitFor(() -> c.get().getWindow().getDecorView().getWidth() > 0, 2000);
		return c;
	}

	@Test
	public void deviceScreensLeftAndResumedCountOneSuccessOnce() throws Exception {
		MainActivity main = connect(2, 1, 1, 2, 2, 102, 2, 3, 101, 2, 7, 201, 2, 8, 202, 2, 9, 203, 2, 10, 204,
				2, 11, 221, 2, 12, 222, 2, 13, 223);
		for (int p = 0; p < 10; p++) {
			ActivityController<? extends Activity> c = screen(main, p);
			// The screen is sent to the background and brought back before the action, which is
			// the case being tested.
			c.pause().stop().start().resume();
			Activity a = c.get();
			int before = app.tv5;
			String kind = a.getClass().getSimpleName();
			View delay = a.findViewById(R.id.delay);
			// a heartbeat's reply coming first takes the device reply's turn, and no success is told: once more then
			for (int i = 0; i < 2 && app.tv5 == before; i++) {
				if (delay != null) // a delay cancel (some switches' on/off replies go to the main screen)
					drag(delay, delay.getWidth() / 2f, delay.getWidth() / 2f);
				else // a curtain's open
					a.findViewById(kind.equals("Lamp6Activity") ? R.id.bt_lamp_6_1 : R.id.bt_lamp_7_1).performClick();
				Loopback.waitFor(() -> app.tv5 != before, 5000);
			}
			// The condition never holds, so this runs the looper for about 300 ms to let any
			// duplicate count arrive.
			Loopback.waitFor(() -> false, 300);
			// Exactly one more: a count added twice would fail with the screen's class name in the
			// message.
			assertEquals(kind, before + 1, app.tv5);
			c.pause().stop().destroy();
		}
	}

	static Object field(Activity a, String name) throws Exception {
		// Reads a field declared on the screen's own class by reflection. A name the class does
		// not declare throws NoSuchFieldException.
		return a.getClass().getDeclaredField(name).get(a);
	}

	@Test
	public void delayCountdownGoesOnWhenTheScreenComesBack() throws Exception {
		MainActivity main = connect(2, 1, 1, 2, 10, 221, 2, 11, 222, 2, 14, 223);
		for (int p = 0; p < 4; p++) {
			ActivityController<? extends Activity> c = screen(main, p);
			View bar = c.get().findViewById(R.id.delay);
			float w = bar.getWidth(), step = (w / 2 - w / 10) / 125;
			// app.controllamp is expected to be the device of the screen just opened, so its id
			// builds the expected line.
			act(() -> drag(bar, w / 2, w / 10 + 90.5f * step), "device " + app.controllamp.getId() + " delay 30 min off");
			c.pause().stop().start().resume();
			String kind = c.get().getClass().getSimpleName();
			// After coming back, the screen must still hold a running timer with the 30 minutes it
			// was given.
			assertNotNull(kind + " counting", field(c.get(), "timer"));
			assertEquals(kind, 30, field(c.get(), "delaytime_for_timer"));
			c.pause().stop().destroy();
		}
	}
}
