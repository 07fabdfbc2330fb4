/*
 * Shows the application's device list with an AddLikeAdapter and flips the tapped item's favourite
 * flag on each tap, saving the whole list after every change.
 */
package com.ixvemex.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixvemex.MyApplication;
import com.ixvemex.R;
import com.ixvemex.adapter.AddLikeAdapter;
import com.ixvemex.model.LampItem;
import com.ixvemex.util.DataSPUtil;

/**
 * 点击列表项切换设备是否放入喜爱之家
 */
public class AddLikeActivity extends BaseActivity {
	
	ListView lv;
	MyApplication myapp;
	AddLikeAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.activity_add_like);
		myapp = (MyApplication) getApplication();
		lv = (ListView) findViewById(R.id.lv_addlike);
		adapter = new AddLikeAdapter(this, myapp.arrli);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				LampItem item = (LampItem)adapter.getItem(position); 
				// After the flip, myapp.arrli is saved through the application's DataSPUtil, or
				// through a new one for this activity when that is null, and then the list is
				// redrawn.
				item.setLike(!item.isLike());
				//以下操作用于同步数据，对应相关用到sp里存储的数据，都需要加上以下两句
				if(myapp.dsu != null){ 
					myapp.dsu.setarrlifronsp(myapp.arrli);
				}
				else{
					DataSPUtil dsu = new DataSPUtil(AddLikeActivity.this);
					dsu.setarrlifronsp(myapp.arrli);
				}
				
				adapter.notifyDataSetChanged();
			}
		});
	}
	/**
	 * 关闭本页面
	 * @param v
	 */
	public void closeme(View v){
		finish();
	}
}
