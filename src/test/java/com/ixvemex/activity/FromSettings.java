package com.ixvemex.activity;

import static com.ixvemex.Loopback.click;
import static com.ixvemex.Loopback.find;
import static com.ixvemex.Loopback.idle;
import static com.ixvemex.Loopback.next;
import static com.ixvemex.Loopback.sweep;
import static com.ixvemex.Loopback.tap;
import static com.ixvemex.Loopback.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.ixvemex.Loopback;
import com.ixvemex.R;
import com.ixvemex.WithGateway;

import java.util.function.Consumer;

import org.junit.Before;
import org.robolectric.shadows.ShadowToast;

/** Tests that start at the settings screen of a locally connected app, and the pickers and lists they go through. */
public abstract class FromSettings extends WithGateway {
	MainActivity main;
	Activity config;

	@Before
	public void openSettings() throws Exception {
		main = Loopback.connectLocally();
		config = Loopback.settings(main);
	}

	/**
	 * Opens a picker from the view showing the text, lets choose work on it, taps its button (none when
	 * choosing closes it), and hands its result back.
	 */
	static void pick(Activity from, String button, Consumer<Activity> choose, String ok) throws Exception {
		pick(from, find(from, button), choose, ok);
	}

	static void pick(Activity from, View button, Consumer<Activity> choose, String ok) throws Exception {
		click(button);
		Intent request = shadowOf(from).peekNextStartedActivity();
		Activity picker = next(from);
		choose.accept(picker);
		if (ok != null) {
			tap(picker, ok);
		}
		assertTrue(picker.isDestroyed());
		shadowOf(from).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		idle();
	}

	/** Saving a new device or sensor asks for its type, then its room, then a name of at most 5 characters. */
	static void checksTypeRoomAndName(Activity add, String longName) throws Exception {
		tap(add, "保存");
		assertEquals("请选择设备类型！", ShadowToast.getTextOfLatestToast());
		pick(add, "设备类型", p -> { }, "确定");
		tap(add, "保存");
		assertEquals("请选择设备所属房间！", ShadowToast.getTextOfLatestToast());
		pick(add, "所属房间", p -> { }, "确定");
		type(add, R.id.et_lampname, longName);
		tap(add, "保存");
		assertEquals("设备名最多不得超过5个字", ShadowToast.getTextOfLatestToast());
	}

	/** Taps a row of a list. */
	static void item(Activity a, int list, int position) {
		shadowOf((ListView) a.findViewById(list)).performItemClick(position);
		idle();
		sweep();
	}

	/** The app downloads the gateway's tables again. */
	void reload() throws InterruptedException {
		Object before = app.arrri;
		app.getList(true);
		assertTrue("tables reloaded", Loopback.waitFor(() -> app.arrri != before, 8000));
		sweep();
	}
}
