// Stand-in for the JPush SDK internal cn.jpush.android.data.g, only what PushActivity calls.
package cn.jpush.android.data;

import android.content.Context;
import android.view.View;

public class g extends View {
	public g(Context context, d message) {
		super(context);
	}

	public void a(String url, boolean b1, boolean b2) {
	}

	public void a(cn.jpush.android.ui.g listener) {
	}

	public void a() {
	}
}
