/*
 * Shows the lamps in the shared application list, sorted, with a footer row that opens the
 * long-range settings screen. Tapping a lamp opens the lamp editor and passes that lamp's list
 * position. onResume sorts and rebinds the list each time the screen returns, so lamps added or
 * edited on other screens show up.
 */
package com.ixvemex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixvemex.MyApplication;
import com.ixvemex.R;
import com.ixvemex.adapter.LampConfigAdapter;

import java.util.Collections;

public class LampConfigActivity extends BaseActivity {
	ListView lv_lampconfig ;
	LampConfigAdapter lcadapter ;
	MyApplication myapp ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lampconfig);
		myapp = (MyApplication) getApplication() ;
		lv_lampconfig = (ListView) findViewById(R.id.lv_lampconfig);
		lcadapter = new LampConfigAdapter(this, myapp.arrli);
		// The footer is added before setAdapter so the ListView wraps the adapter with room for
		// it.
		lv_lampconfig.addFooterView(getLayoutInflater().inflate(R.layout.footer_for_long_rangeset, null));
		lv_lampconfig.setAdapter(lcadapter);
		lv_lampconfig.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) 
			{
				// The footer row comes through with id -1, which separates it from the lamp rows.
				if(id==-1)
				{
					Intent intent = new Intent();
					intent.setClass(LampConfigActivity.this, LongRangeSetActivity.class);
					startActivity(intent);
				}
				else
				{
					Intent intent = new Intent();
					// This position indexes myapp.arrli in the order that the last sort in
					// onResume left it.
					intent.putExtra("position", position);
					intent.setClass(LampConfigActivity.this, EditLampActivity.class);
					startActivity(intent);
				}
				
			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The sort works in place on the shared list, so every screen that reads arrli sees the
		// new order too.
		Collections.sort(myapp.arrli);
		lcadapter.setmData(myapp.arrli);
		lcadapter.notifyDataSetChanged();
	}
	public void closeme(View v)
	{
		finish();
	}
	public void addlamp(View v)
	{
		Intent intent = new Intent();
		intent.setClass(this, AddLampActivity.class);
		startActivity(intent);
	}
}
