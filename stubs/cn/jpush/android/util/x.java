// Stand-in for the JPush SDK internal logger cn.jpush.android.util.x, only what PushActivity calls.
package cn.jpush.android.util;

import android.util.Log;

public class x {
	public static void c() {
	}

	public static void d() {
	}

	public static void e() {
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
