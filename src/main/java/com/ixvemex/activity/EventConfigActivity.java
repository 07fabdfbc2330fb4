/*
 * Lists the shared event list myapp.arrei through EventConfigAdapter. Tapping a row opens
 * AddEventActivity with ifadd false and the row position, and the add button opens it with ifadd
 * true. onResume binds the adapter to myapp.arrei again, so changes show on return.
 */
package com.ixvemex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixvemex.MyApplication;
import com.ixvemex.R;
import com.ixvemex.adapter.EventConfigAdapter;

import java.util.ArrayList;

//设置情景
public class EventConfigActivity extends BaseActivity {
	ListView lv_event;
	MyApplication myapp;
	EventConfigAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_event_config);
		myapp=(MyApplication) getApplicationContext();
		lv_event=(ListView) findViewById(R.id.lv_eventconfig);
		// A null list is replaced by an empty one stored on myapp, so the adapter and other
		// screens share the same list.
		if(myapp.arrei==null)
		{
			myapp.arrei=new ArrayList<>();
		}
		adapter=new EventConfigAdapter(this, myapp.arrei);
		lv_event.setAdapter(adapter);
		lv_event.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent=new Intent(EventConfigActivity.this,AddEventActivity.class);
				intent.putExtra("ifadd", false);
				// The row position equals the index in myapp.arrei, because the adapter is built
				// on that list.
				intent.putExtra("position", position);
				startActivity(intent);
			}
		});
		
	}
	public void closeme(View v)
	{
		finish();
	}
	public void addevent(View v)
	{
		Intent intent=new Intent(this, AddEventActivity.class);
		intent.putExtra("ifadd", true);
		startActivity(intent);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Setting the data again as well as notifying covers the case where myapp.arrei now refers
		// to a different list.
		if(adapter!=null){
			adapter.setmData(myapp.arrei);
			adapter.notifyDataSetChanged();
		}
		
	}

}
