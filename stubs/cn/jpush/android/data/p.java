// Stand-in for the JPush SDK internal cn.jpush.android.data.p, only what PushActivity calls.
package cn.jpush.android.data;

public class p {
	public static boolean a(String url) {
		return false;
	}
}
