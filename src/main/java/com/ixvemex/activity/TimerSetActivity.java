package com.ixvemex.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.ixvemex.MyApplication;
import com.ixvemex.R;
import com.ixvemex.model.TimerItem;
import com.ixvemex.util.ByteUtil;
import com.ixvemex.util.CommonUtil;
import com.ixvemex.util.MyProgressDialog;

import java.util.Arrays;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * Adds or edits one timer: time of day, weekdays (bits 1 to 7 = Monday to Sunday), on (1) or off
 * (2), once (0) or repeating (1). Saving sends the code-70000 frame; once the relay confirms it
 * with "TIMERHANDLE", the timer is stored in myapp.arrti and the screen closes. Add_timerActivity
 * rereads the list when it resumes.
 */
public class TimerSetActivity extends BaseActivity {

	MyApplication myapp;
	WheelView weelhour, weelminite;
	CheckBox cb_timeopen;
	CheckBox[] cb_week;
	RadioGroup rg_looptype;
	MyProgressDialog mdialog;
	myReciever reciver;
	int id;
	int week, loop, ifopen, time;
	byte[] timermsg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_timer_set);
		myapp = (MyApplication) getApplicationContext();
		// Adding puts the id as an int, editing as a short.
		id = ((Number) getIntent().getExtras().get("id")).intValue();
		weelhour = (WheelView) findViewById(R.id.weelhour);
		weelminite = (WheelView) findViewById(R.id.weelminite);
		cb_timeopen = (CheckBox) findViewById(R.id.cb_timeopen);
		cb_week = new CheckBox[] { (CheckBox) findViewById(R.id.cb1), (CheckBox) findViewById(R.id.cb2),
				(CheckBox) findViewById(R.id.cb3), (CheckBox) findViewById(R.id.cb4), (CheckBox) findViewById(R.id.cb5),
				(CheckBox) findViewById(R.id.cb6), (CheckBox) findViewById(R.id.cb7) };
		rg_looptype = (RadioGroup) findViewById(R.id.rg_looptype);

		weelhour.setViewAdapter(new ArrayWheelAdapter<String>(this, numbers(24)));
		weelhour.setVisibleItems(3);
		weelminite.setViewAdapter(new ArrayWheelAdapter<String>(this, numbers(60)));
		weelminite.setVisibleItems(3);

		// A new timer keeps the layout's defaults (00:00, on, repeating); an existing one is shown
		// as stored.
		TimerItem item = myapp.getTimerByid(id);
		if (item != null) {
			weelhour.setCurrentItem(item.getTime() / 3600);
			weelminite.setCurrentItem(item.getTime() % 3600 / 60);
			for (int i = 0; i < cb_week.length; i++) {
				cb_week[i].setChecked(ByteUtil.GetBit((byte) item.getWeek(), i + 1) == 1);
			}
			cb_timeopen.setChecked(item.getIfopen() == 1);
			rg_looptype.check(item.getLoop() == 1 ? R.id.btn_loop : R.id.btn_onetime);
		}

		reciver = new myReciever();
		IntentFilter filter = new IntentFilter("TIMERHANDLE");
		registerLocalReceiver(reciver, filter);
	}

	//"00"到"n-1"
	private String[] numbers(int n) {
		String[] arr = new String[n];
		for (int i = 0; i < n; i++) {
			arr[i] = (i < 10 ? "0" : "") + i;
		}
		return arr;
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(reciver);
		if (mdialog != null && mdialog.isShowing()) {
			mdialog.dismiss();
		}
		super.onDestroy();
	}

	public void closeme(View v) {
		finish();
	}

	//保存定时
	public void settimer(View v) {
		// Only the relay answers timer frames.
		if (!myapp.isLong_range_control) {
			Toast.makeText(this, "只有远程状态下才能设置定时", Toast.LENGTH_LONG).show();
			return;
		}
		time = weelhour.getCurrentItem() * 3600 + weelminite.getCurrentItem() * 60;
		week = 0;
		for (int i = 0; i < cb_week.length; i++) {
			if (cb_week[i].isChecked()) {
				week = week | (1 << (i + 1));
			}
		}
		ifopen = cb_timeopen.isChecked() ? 1 : 2;
		loop = rg_looptype.getCheckedRadioButtonId() == R.id.btn_loop ? 1 : 0;
		// getMsg reads only myapp and the scene of the list, so a bare instance builds the same
		// frame. Timer ids of scene sid are (sid+1)*10+1 to +9.
		Add_timerActivity builder = new Add_timerActivity();
		builder.myapp = myapp;
		builder.scene_id = id / 10 - 1;
		timermsg = builder.getMsg((short) id, (byte) ifopen, (byte) week, (byte) loop, time);
		myapp.msg_case = myapp.MSG_TIMERHANDLE;
		myapp.sendSocket(timermsg);
		showdialog(5000, "设置定时", "数据发送中");
	}

	class myReciever extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only a reply to this screen's own frame counts.
			if (mdialog == null) {
				return;
			}
			mdialog.dismiss();
			if (intent.getBooleanExtra("type", false)) {
				TimerItem item = myapp.getTimerByid(id);
				if (item == null) {
					// The last 16 bytes of the frame are the timer's data.
					myapp.arrti.add(new TimerItem((short) id, week, loop, ifopen, time, (short) 16,
							CommonUtil.bytesToHexString(Arrays.copyOfRange(timermsg, timermsg.length - 16, timermsg.length))));
				} else {
					item.EditData(week, loop, ifopen, time);
				}
				Toast.makeText(TimerSetActivity.this, "设置成功", Toast.LENGTH_SHORT).show();
				finish();
			} else {
				Toast.makeText(TimerSetActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * One dialog is reused. On timeout msg_case goes back to -1, so the app stops waiting for the
	 * reply.
	 */
	public void showdialog(int timeout, String title, String msg) {
		if (mdialog == null) {
			mdialog = MyProgressDialog.createProgressDialog(this, timeout, new MyProgressDialog.OnTimeOutListener() {
				@Override
				public void onTimeOut(ProgressDialog p1) {
					Toast.makeText(TimerSetActivity.this, "操作超时", Toast.LENGTH_SHORT).show();
					myapp.msg_case = -1;
				}
			});
		} else if (mdialog.isShowing()) {
			mdialog.dismiss();
		}
		mdialog.setTitle(title);
		mdialog.setMessage(msg);
		mdialog.setCancelable(true);
		mdialog.setCanceledOnTouchOutside(false);
		mdialog.show();
	}
}
