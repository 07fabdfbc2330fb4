// Stand-in for the JPush SDK internal cn.jpush.android.ui.a, only what PushActivity calls.
package cn.jpush.android.ui;

import android.content.Context;
import android.view.View;

import cn.jpush.android.data.s;

public class a extends View {
	public a(Context context, s message) {
		super(context);
	}

	public void a(String url) {
	}

	public boolean a() {
		return false;
	}

	public void b() {
	}

	public void c() {
	}

	public void d() {
	}

	public void e() {
	}
}
