/*
 * Tests the settings password: setting it the first time, switching the lock on and off, entering
 * it before settings open, changing it, and each refusal message. The helper type fills fields,
 * clears earlier started intents, clicks a button and returns the latest toast. Each check can
 * therefore read both what was said and, through getNextStartedActivity, whether a screen was
 * started.
 */
package com.ixvemex.activity;

import static com.ixvemex.Loopback.open;
import static com.ixvemex.Loopback.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.ixvemex.Loopback;
import com.ixvemex.R;
import com.ixvemex.WithGateway;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SettingsLockTest extends WithGateway {

	/**
	 * fields must alternate view ids and texts, for example R.id.password, "4321". Clearing
	 * started intents before the click means any intent found afterwards came from this click
	 * only.
	 */
	static String type(Activity a, int button, Object... fields) {
		for (int i = 0; i < fields.length; i += 2)
			((EditText) a.findViewById((Integer) fields[i])).setText((String) fields[i + 1]);
		shadowOf(a).clearNextStartedActivities();
		a.findViewById(button).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * The first password is 1234. With the lock on, 4321 is refused and starts nothing, while 1234
	 * starts the config screen. After the change to abc, 1234 no longer opens settings.
	 */
	@Test
	public void setOpenLockChangeAndUnlock() throws Exception {
		MainActivity main = Loopback.connectLocally();
		tap(main, "菜单");
		Activity first = open(main, "设置");
		assertEquals("请先设置操作密码", ShadowToast.getTextOfLatestToast());
		assertEquals("密码设置成功", type(first, R.id.btn_ok, R.id.password1, "1234", R.id.password2, "1234"));
		assertTrue(first.isFinishing());

		// no lock yet: settings open at once; switch the lock on
		Activity config = open(main, "设置");
		assertEquals(APPConfigActivity.class, config.getClass());
		Activity set = open(config, "密码设置");
		// password_type toggles the lock; the same click further down turns it off again.
		set.findViewById(R.id.password_type).performClick();

		Activity input = open(main, "设置");
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		assertEquals("密码错误请重新输入", type(input, R.id.btn_ok, R.id.password, "4321"));
		assertEquals(null, shadowOf(input).getNextStartedActivity());
		type(input, R.id.btn_ok, R.id.password, "1234");
		assertEquals(APPConfigActivity.class.getName(), shadowOf(input).getNextStartedActivity().getComponent().getClassName());

		// The password set screen is still open from earlier, so 修改密码 is reached from it directly.
		Activity reset = open(set, "修改密码");
		assertEquals("修改成功", type(reset, R.id.btn_ok, R.id.et_set, "1234", R.id.et_reset, "abc", R.id.et_again, "abc"));
		input = open(main, "设置");
		type(input, R.id.btn_ok, R.id.password, "1234");
		assertEquals(null, shadowOf(input).getNextStartedActivity());
		type(input, R.id.btn_ok, R.id.password, "abc");
		assertTrue(shadowOf(input).getNextStartedActivity() != null);

		// lock off: settings open at once again
		set.findViewById(R.id.password_type).performClick();
		assertEquals(APPConfigActivity.class, open(main, "设置").getClass());
	}

	/**
	 * Each screen is built on its own, without connecting to the gateway. The fields are filled
	 * one step at a time so each refusal message appears in turn. A refused length clears
	 * password1, and a mismatch clears password2.
	 */
	@Test
	public void passwordChecksGiveTheirMessages() throws Exception {
		Activity first = Robolectric.buildActivity(Password_firstEidit.class).setup().get();
		assertEquals("密码长度最长为10个字符", type(first, R.id.btn_ok, R.id.password1, "12345678901", R.id.password2, "12345678901"));
		assertEquals("", ((EditText) first.findViewById(R.id.password1)).getText().toString());
		assertEquals("密码或确认密码不能为空", type(first, R.id.btn_ok, R.id.password1, "1234"));
		assertEquals("两次密码不一致", type(first, R.id.btn_ok, R.id.password2, "4321"));
		assertEquals("", ((EditText) first.findViewById(R.id.password2)).getText().toString());
		// This save stores 1234, so the reset checks below compare the old password against it: 66
		// gives 原始密码不正确, while 1234 with mismatched new fields gives 两次密码不一致.
		type(first, R.id.btn_ok, R.id.password2, "1234");

		Activity input = Robolectric.buildActivity(Password_inputActivity.class).setup().get();
		assertEquals("密码不能为空", type(input, R.id.btn_ok));

		Activity reset = Robolectric.buildActivity(Password_resetActivity.class).setup().get();
		assertEquals("原始密码不能为空", type(reset, R.id.btn_ok));
		assertEquals("新密码不能为空", type(reset, R.id.btn_ok, R.id.et_set, "9999"));
		assertEquals("确认密码不能为空", type(reset, R.id.btn_ok, R.id.et_reset, "55"));
		assertEquals("原始密码不正确", type(reset, R.id.btn_ok, R.id.et_again, "66"));
		assertEquals("两次密码不一致", type(reset, R.id.btn_ok, R.id.et_set, "1234", R.id.et_again, "66"));
		// None of the refusals closes the reset screen.
		assertTrue(!reset.isFinishing());
	}
}
