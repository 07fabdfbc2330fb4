/*
 * Tests scene timers over a remote connection. The scene editor's 定时 button loads the list from
 * the relay, then the timer screens add, edit, switch and delete a timer, and the relay log and
 * the app's timer data are checked. Each screen is started through start from the intent the
 * previous screen recorded, so the test can pause, stop and destroy it as the system would. The
 * list is paused and resumed after each change before its rows are read.
 */
package com.ixvemex.activity;

import static com.ixvemex.Loopback.tap;
import static com.ixvemex.Loopback.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvemex.Loopback;
import com.ixvemex.R;
import com.ixvemex.WithGateway;

import java.time.Duration;
import java.util.stream.Collectors;

import kankan.wheel.widget.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class TimerJobsTest extends WithGateway {

	/** Starts the screen an intent names and keeps its controller, so the test can end it as the system would. */
	static <T extends Activity> ActivityController<T> start(Intent intent, Class<T> type) {
		// Checking the intent's target first makes the test fail at once if the tap opened a
		// different screen from the one about to be built.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup();
	}

	/** Taps the scene's timer button: the list comes from the relay and opens the scene's timer screen. */
	static ActivityController<Add_timerActivity> timers(EditSceneActivity scene) throws Exception {
		tap(scene, "定时");
		// The timer list comes from the relay before the screen opens, so this polls up to 8000 ms
		// for the started intent. peek leaves the intent in place for getNextStartedActivity.
		assertTrue(Loopback.waitFor(() -> shadowOf(scene).peekNextStartedActivity() != null, 8000));
		return start(shadowOf(scene).getNextStartedActivity(), Add_timerActivity.class);
	}

	/** A view of the list's first row, once the list has laid it out. */
	static TextView row(Add_timerActivity timers, int id) throws InterruptedException {
		ListView lv = (ListView) timers.findViewById(R.id.lv_timerlist);
		// Rows exist only after layout, so this waits up to 2000 ms for a child.
		assertTrue(Loopback.waitFor(() -> lv.getChildCount() > 0, 2000));
		return (TextView) lv.getChildAt(0).findViewById(id);
	}

	String timerLog() {
		// Only lines starting with timer are kept, so other gateway traffic does not affect the
		// comparisons.
		return gateway.log().stream().filter(l -> l.startsWith("timer")).collect(Collectors.toList()).toString();
	}

	/**
	 * Opens the timers of the third scene (row 2), whose new timer gets id 31. Wheel items 7 and
	 * 30 with cb1 checked show as 07:30执行 and 周一. The edit screen shows 30 on the minute wheel and
	 * saves 45, and the row switch then disables the timer.
	 */
	@Test
	public void sceneTimersListAddEditSwitchDelete() throws Exception {
		Loopback.connectRemotely();
		SceneConfigActivity scenes = Robolectric.buildActivity(SceneConfigActivity.class).setup().get();
		EditSceneActivity scene = (EditSceneActivity) Loopback.row(scenes, (ListView) scenes.findViewById(R.id.lv_sceneconfig), 2);

		// add: the third scene's first timer is 31
		ActivityController<Add_timerActivity> list = timers(scene);
		assertEquals(0, ((ListView) list.get().findViewById(R.id.lv_timerlist)).getCount());
		tap(list.get(), "添加");
		ActivityController<TimerSetActivity> set = start(shadowOf(list.get()).getNextStartedActivity(), TimerSetActivity.class);
		((WheelView) set.get().findViewById(R.id.weelhour)).setCurrentItem(7);
		((WheelView) set.get().findViewById(R.id.weelminite)).setCurrentItem(30);
		((CheckBox) set.get().findViewById(R.id.cb1)).setChecked(true);
		tap(set.get(), "保存");
		toast("设置成功");
		assertTrue(set.get().isFinishing());
		set.pause().stop().destroy();
		// The list is paused and resumed before its rows are read, as returning from the set
		// screen would do.
		list.pause().resume();
		assertEquals("07:30执行", row(list.get(), R.id.tv_timeopen).getText().toString());
		assertEquals("周一", row(list.get(), R.id.tv_loop).getText().toString());

		// edit: the screen shows the stored time; a new minute is saved
		shadowOf((ListView) list.get().findViewById(R.id.lv_timerlist)).performItemClick(0);
		set = start(shadowOf(list.get()).getNextStartedActivity(), TimerSetActivity.class);
		WheelView minute = (WheelView) set.get().findViewById(R.id.weelminite);
		assertEquals(30, minute.getCurrentItem());
		minute.setCurrentItem(45);
		tap(set.get(), "保存");
		toast("设置成功");
		set.pause().stop().destroy();

		// disable with the row's switch
		list.pause().resume();
		row(list.get(), R.id.btn_timeopen).performClick();
		toast("修改成功");
		assertEquals("[timer 31 added, timer 31 enabled, timer 31 disabled]", timerLog());
		list.pause().stop().destroy();

		// the relay's list shows all of it; the timer runs scene 2
		Object before = app.arrti;
		list = timers(scene);
		// Reopening must replace arrti with a new list from the relay, which assertNotSame checks
		// against the old object.
		assertNotSame(before, app.arrti);
		assertEquals("07:45执行", row(list.get(), R.id.tv_timeopen).getText().toString());
		// switched off: the row is greyed
		assertEquals(list.get().getResources().getColor(R.color.grgray), row(list.get(), R.id.tv_timeopen).getCurrentTextColor());
		// Only fixed slices of the stored data are compared: its first 16 hex characters and
		// characters 26 to 30.
		assertEquals("aa550000000009a5", app.getTimerByid(31).getData().substring(0, 16));
		assertEquals("0102", app.getTimerByid(31).getData().substring(26, 30));

		// delete with a long press
		ListView lv = (ListView) list.get().findViewById(R.id.lv_timerlist);
		// The long-press listener is called directly and the dialog's positive button confirms.
		// The count is read right after the toast, and then a fresh list from the relay must also
		// be empty.
		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(0), 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		toast("删除成功");
		assertEquals(0, lv.getCount());
		list.pause().stop().destroy();
		list = timers(scene);
		assertEquals(0, ((ListView) list.get().findViewById(R.id.lv_timerlist)).getCount());
		assertTrue(timerLog().endsWith("timer 31 deleted]"));
	}

	/**
	 * Sends a real long press as touch events and checks that it opens only the delete dialog,
	 * with no edit screen started after the finger lifts.
	 */
	@Test
	public void longPressOnATimerOpensNoEditScreen() throws Exception {
		Loopback.connectRemotely();
		SceneConfigActivity scenes = Robolectric.buildActivity(SceneConfigActivity.class).setup().get();
		EditSceneActivity scene = (EditSceneActivity) Loopback.row(scenes, (ListView) scenes.findViewById(R.id.lv_sceneconfig), 2);
		ActivityController<Add_timerActivity> list = timers(scene);
		tap(list.get(), "添加");
		ActivityController<TimerSetActivity> set = start(shadowOf(list.get()).getNextStartedActivity(), TimerSetActivity.class);
		((CheckBox) set.get().findViewById(R.id.cb1)).setChecked(true);
		tap(set.get(), "保存");
		toast("设置成功");
		set.pause().stop().destroy();
		list.pause().resume();

		// the finger stays down past the long-press time, then lifts
		row(list.get(), R.id.tv_timeopen);
		ListView lv = (ListView) list.get().findViewById(R.id.lv_timerlist);
		// The touch lands in the middle of the first row, measured from the list width and the row
		// height.
		float x = lv.getWidth() / 2f, y = lv.getChildAt(0).getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// Idling past the system long-press timeout plus 200 ms lets the long press fire before
		// the up event is sent.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
		lv.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		Loopback.idle();
		assertEquals("确定删除这条数据吗?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(shadowOf(list.get()).getNextStartedActivity());
	}
}
