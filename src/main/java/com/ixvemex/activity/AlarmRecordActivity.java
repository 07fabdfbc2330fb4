package com.ixvemex.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

import com.ixvemex.R;

/**
 * Shows the alarm record layout and menu. It is a plain Activity, without BaseActivity behaviour.
 */
public class AlarmRecordActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarm_record);
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.alarm_record, menu);
		return true;
	}

}
