// Stand-in for the JPush SDK internal cn.jpush.android.ui.i, only what PushActivity calls.
package cn.jpush.android.ui;

import android.view.View;

public class i implements View.OnClickListener {
	public i(PushActivity activity) {
	}

	@Override
	public void onClick(View v) {
	}
}
