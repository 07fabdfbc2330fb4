/*
 * Lets the user pick one event from the application's arrei list and reports the choice through
 * the result code. The code is the tapped row index (0 or more), -1 when the screen is closed by
 * the close button or back key, or -2 when cancelled.
 */
package com.ixvemex.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixvemex.MyApplication;
import com.ixvemex.R;
import com.ixvemex.adapter.EventConfigAdapter;

public class SecuritySelectEventActivity extends BaseActivity {

	MyApplication myapp;
	ListView lv_event;
	EventConfigAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_security_select_event);
		myapp = (MyApplication) getApplication();
		lv_event = (ListView) findViewById(R.id.lv_lampselectroom);
		adapter = new EventConfigAdapter(this, myapp.arrei);
		lv_event.setAdapter(adapter);
		lv_event
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The result code is the row index itself, which is also the index into
						// arrei, so callers treat any non-negative code as a selection.
						setResult(position);
						finish();
					}
				});

	}

	public void closeme(View v) {
		setResult(-1);
		finish();
	}

	public void cancle(View v) {
		setResult(-2);
		finish();
	}

	// 按返回键关闭时返回结果-1
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(-1);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
