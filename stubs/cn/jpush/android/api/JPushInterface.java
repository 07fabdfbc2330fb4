// Stand-in for the JPush SDK's cn.jpush.android.api.JPushInterface (no push server here).
package cn.jpush.android.api;

import android.content.Context;

/** There is no push service, so nothing registers and the registration id is empty. */
public class JPushInterface {
	public static void setDebugMode(boolean debug) {
	}

	public static void init(Context context) {
	}

	public static String getRegistrationID(Context context) {
		return "";
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
