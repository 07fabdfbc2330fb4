/*
 * Shows a disabled, read-only list about the current connection: in remote mode a status line and
 * current_wgid, and in local mode a connection type, controller_id and controller_ip.
 */
package com.ixvemex.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ixvemex.MyApplication;
import com.ixvemex.R;

import java.util.ArrayList;

public class About_Activity extends BaseActivity {

	private ListView lv;
	MyApplication myapp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This call must come before setContentView, as Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_about_);
		myapp = (MyApplication) getApplicationContext();

		init();
	}

	private void init() {
		// Remote mode shows "Current status: remote login", two blank rows and current_wgid.
		if(myapp.isLong_range_control){
			lv = (ListView) findViewById(R.id.lv_about);
			ArrayList<String> arr = new ArrayList<String>();

			arr.add("当前状态 ：远程登陆");
			arr.add("");
			arr.add("");
			arr.add(""+myapp.current_wgid);

			lv.setEnabled(false);
			lv.setAdapter(new ArrayAdapter<String>(this,
					R.layout.about_list_item, arr));
		}else{
		lv = (ListView) findViewById(R.id.lv_about);
		ArrayList<String> arr = new ArrayList<String>();
		
		// An IP that is null, empty or at most three characters long leaves the list empty; a
		// longer value also keeps substring(0, 2) within bounds.
		if(myapp.controller_ip==null||myapp.controller_ip.equals("")||myapp.controller_ip.length()<=3){
			
		}else{
			String ipsub=myapp.controller_ip.substring(0, 2);
			
			String correnttype="";
			
			if(ipsub.equals("10")){
				correnttype="";
			}
			
			arr.add(""+correnttype);
			arr.add("");
			arr.add("");
			arr.add(""+myapp.controller_id);
			arr.add(""+myapp.controller_ip);
		}
		
		lv.setEnabled(false);
		lv.setAdapter(new ArrayAdapter<String>(this,
				R.layout.about_list_item, arr));
		}
	}

	public void closeme(View v) {
		finish();
	}
}
