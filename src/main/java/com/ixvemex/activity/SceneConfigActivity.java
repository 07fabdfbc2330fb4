/*
 * Lists the scenes in myapp.arrsi and opens EditSceneActivity for a tapped row, passing its
 * position. Before the adapter is built, setdatabysp copies the saved if_log flag from the
 * DataSPUtil list onto the scene in myapp with the same id. onResume reloads arrsi through
 * myapp.getarrsi when it is null or empty, then gives it to the adapter and redraws.
 */
package com.ixvemex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixvemex.MyApplication;
import com.ixvemex.R;
import com.ixvemex.adapter.SceneConfigAdapter;
import com.ixvemex.model.SecurityItem;
import com.ixvemex.util.DataSPUtil;

import java.util.ArrayList;

public class SceneConfigActivity extends BaseActivity {

	SceneConfigAdapter scadapter;
	ListView lv_sceneconfig;
	MyApplication myapp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sceneconfig);
		myapp = (MyApplication) getApplication();
		lv_sceneconfig = (ListView) findViewById(R.id.lv_sceneconfig);
		setdatabysp();
		scadapter = new SceneConfigAdapter(SceneConfigActivity.this,
				myapp.arrsi);
		lv_sceneconfig.setAdapter(scadapter);
		lv_sceneconfig.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.putExtra("position", position);
				intent.setClass(SceneConfigActivity.this,
						EditSceneActivity.class);
				startActivity(intent);
			}
		});

	}

	private void setdatabysp() {
		ArrayList<SecurityItem> list = new DataSPUtil(this).getarrsefromsp();
		// With no saved list there is nothing to copy, and the scenes in myapp keep their current
		// if_log.
		if (list == null || list.size() == 0) {
			return;
		}
		for (int i = 0; i < list.size(); i++) {
			int id_1 = list.get(i).getId();
			// id_2 keeps -1 when findseitembyid finds nothing. When it finds an item, that item's
			// id equals id_1, and its if_log is replaced by the saved value.
			int id_2 = -1;
			if (myapp.findseitembyid(id_1) != null) {
				id_2 = myapp.findseitembyid(id_1).getId();
			}
			if (id_1 == id_2) {
				myapp.findseitembyid(id_1).setIf_log(
						list.get(i).getIf_log());
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (myapp.arrsi == null || myapp.arrsi.size() == 0) {
			myapp.getarrsi();
		}
		scadapter.setdata(myapp.arrsi);
		scadapter.notifyDataSetChanged();
	}

	public void closeme(View v) {
		finish();
	}

}
