// Stand-in for the JPush SDK internal cn.jpush.android.ui.g, only what PushActivity calls.
package cn.jpush.android.ui;

public class g {
	public g(PushActivity activity) {
	}
}
