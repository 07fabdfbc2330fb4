// Stand-in for the JPush SDK internal cn.jpush.android.ui.h, only what PushActivity calls.
package cn.jpush.android.ui;

import android.os.Handler;

public class h extends Handler {
	public h(PushActivity activity) {
	}
}
