/*
 * Lists the security arming entries in myapp.arroi and opens AddSafeActivity either to edit a
 * tapped entry (ifadd false plus its position) or to add one (ifadd true). Adding is refused once
 * the list holds six entries. onResume passes the shared list to the adapter again, so changes
 * made in AddSafeActivity show on return.
 */
package com.ixvemex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.ixvemex.MyApplication;
import com.ixvemex.R;
import com.ixvemex.adapter.SafeConfigAdapter;

import java.util.ArrayList;

public class SafeConfigActivity extends BaseActivity {
	SafeConfigAdapter adapter;
	MyApplication myapp;
	ListView lv_safe;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_safe_config);
		myapp = (MyApplication) getApplicationContext();
		lv_safe = (ListView) findViewById(R.id.lv_securityconfig);
		// Creating an empty list here lets the adapter and the size check in addsafe work when no
		// entries are loaded yet.
		if (myapp.arroi == null) {
			myapp.arroi = new ArrayList<>();
		}
		adapter = new SafeConfigAdapter(this, myapp.arroi);
		lv_safe.setAdapter(adapter);
		lv_safe.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(SafeConfigActivity.this,
						AddSafeActivity.class);
				intent.putExtra("ifadd", false);
				intent.putExtra("position", position);
				startActivity(intent);
			}
		});
	}

	public void closeme(View v) {
		this.finish();
	}

	public void addsafe(View v) {
		// Six or more entries block adding; editing an existing entry stays possible.
		if (myapp.arroi.size() >= 6) {
			Toast.makeText(this, "布防设置已满，请删后再添加", Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent(this, AddSafeActivity.class);
			intent.putExtra("ifadd", true);
			startActivity(intent);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (adapter != null) {
			adapter.setmData(myapp.arroi);
			adapter.notifyDataSetChanged();
		}
	}
}
