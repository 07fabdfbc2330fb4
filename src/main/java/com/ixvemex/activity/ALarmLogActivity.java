/*
 * Lists the alarm log entries kept in the application object's logs and lets the user delete them.
 * A confirm dialog guards both clearing the whole list with the right title-bar button and
 * removing one entry with a long press. After either change the list is saved through
 * myapp.dsu.setarrLogfronsp under the current controller_id, and the adapter is told to redraw. A
 * receiver registered for "updatelogs" and "JPUSHLOG" redraws the list when other code broadcasts
 * those actions.
 */
package com.ixvemex.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvemex.MyApplication;
import com.ixvemex.R;
import com.ixvemex.adapter.OEMLogItemAdapter;
import com.ixvemex.view.PosNegDialog;

public class ALarmLogActivity extends BaseActivity {
	TextView txt_title;
	ImageButton ib_return;
	ImageButton btn_right2;
	MyApplication myapp;
	ListView lv_oemlog;
	OEMLogItemAdapter olia;
	myReciever reciever;
	PosNegDialog pnd;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarm_log);
		txt_title=(TextView) findViewById(R.id.txt_title);
		ib_return=(ImageButton) findViewById(R.id.btn_return);
		myapp=(MyApplication) getApplicationContext();
		// The title reads "Security device alarm log".
		txt_title.setText("安防设备报警日志");
		reciever=new myReciever();
		IntentFilter itf=new IntentFilter();
		itf.addAction("updatelogs");
		itf.addAction("JPUSHLOG");
		registerLocalReceiver(reciever, itf);
		ib_return.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_right2=(ImageButton) findViewById(R.id.btn_right2);
		btn_right2.setImageResource(R.drawable.btn_delete);
		btn_right2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pnd=new PosNegDialog(ALarmLogActivity.this, new PosNegDialog.ClickCallBack() {
					
					@Override
					public void onPositiveBtnClicked() {
						pnd.dismiss();
						// The list is cleared and then saved, so the stored log matches the empty
						// list before the redraw.
						myapp.logs.clear();
						myapp.dsu.setarrLogfronsp(myapp.logs, myapp.controller_id);
						olia.notifyDataSetChanged();
					}
					
					@Override
					public void onNegativeBtnClicked() {
						pnd.dismiss();
					}
				});
				pnd.setTitle("是否清空日志信息?");
				pnd.show();
				
			}
		});
		lv_oemlog=(ListView) findViewById(R.id.lv_oemlog);
		olia=new OEMLogItemAdapter(this, myapp.logs);
		lv_oemlog.setAdapter(olia);
		lv_oemlog.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.i("alarm", position+"");
				
				// The position is kept in the list view's tag because the dialog callback runs
				// later; the callback reads it back with an Integer cast.
				lv_oemlog.setTag(position);
				pnd=new PosNegDialog(ALarmLogActivity.this, new PosNegDialog.ClickCallBack(){

					@Override
					public void onPositiveBtnClicked() {
						pnd.dismiss();
						if(myapp.logs!=null){
							Log.i("alarm", "!=null");
							// Gets the element at the stored position and removes it by value,
							// which drops the first element in the list that equals it.
							myapp.logs.remove(myapp.logs.get((Integer)lv_oemlog.getTag()));	
							myapp.dsu.setarrLogfronsp(myapp.logs, myapp.controller_id);
							olia.notifyDataSetChanged();
						}
					}

					@Override
					public void onNegativeBtnClicked() {
						pnd.dismiss();
					}
					
				});
				pnd.setTitle("是否删除此条日志信息?");
				pnd.show();
				// Returning false leaves the long press unconsumed.
				return false;
			}
		});
	}
	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	protected void onDestroy() {
		unregisterReceiver(reciever);
		super.onDestroy();
	}
	class myReciever extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String action=intent.getAction();
			// Both actions only trigger a redraw; the receiver itself does not change the list.
			if(action.equals("updatelogs")){
				olia.notifyDataSetChanged();
			}else if(action.equals("JPUSHLOG")){
				olia.notifyDataSetChanged();
			}
		}
		
	}
}
