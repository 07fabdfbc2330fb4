// Stand-in for the JPush SDK internal cn.jpush.android.service.ServiceInterface, only what PushActivity calls.
package cn.jpush.android.service;

import android.content.Context;

public class ServiceInterface {
	public static void a(String msgId, int code, Context context) {
	}
}
