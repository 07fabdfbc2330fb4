/*
 * Lists the rooms held in myapp.arrri and opens the room editor or the add-room screen. The editor
 * receives only the tapped row's index as the "position" extra, so it must read the same shared
 * list. onResume hands the adapter myapp.arrri again and redraws, which shows edits or additions
 * made on those screens after returning.
 */
package com.ixvemex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixvemex.MyApplication;
import com.ixvemex.R;
import com.ixvemex.adapter.RoomConfigAdapter;

public class RoomConfigActivity extends BaseActivity {

	RoomConfigAdapter rcadapter;
	ListView lv_roomconfig;
	MyApplication myapp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_roomconfig);
		myapp = (MyApplication) getApplication();
		lv_roomconfig = (ListView) findViewById(R.id.lv_roomconfig);
		rcadapter = new RoomConfigAdapter(RoomConfigActivity.this,
				myapp.arrri);
		lv_roomconfig.setAdapter(rcadapter);

		lv_roomconfig.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.putExtra("position", position);
				intent.setClass(RoomConfigActivity.this,
						EditRoomActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Setting the list again, not only notifying, also picks up a list object that was
		// replaced in myapp.
		rcadapter.setmData(myapp.arrri);
		rcadapter.notifyDataSetChanged();
	}

	public void closeme(View v) {
		this.finish();
	}

	public void addRoom(View v) {
		Intent intent = new Intent();
		intent.setClass(RoomConfigActivity.this, AddRoomActivity.class);
		startActivity(intent);
	}

}
