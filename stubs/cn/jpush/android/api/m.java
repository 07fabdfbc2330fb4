// Stand-in for the JPush SDK internal cn.jpush.android.api.m, only what PushActivity calls.
package cn.jpush.android.api;

import android.content.Context;

import cn.jpush.android.data.d;

public class m {
	public static void a(Context context, d message, int code) {
	}

	public static void a(Context context, d message) {
	}
}
