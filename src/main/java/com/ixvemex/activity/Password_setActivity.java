/*
 * Shows a password-lock toggle whose on/off state is stored as the string "true" or "false" under
 * key "isopen" in the private preferences file named by spname, and opens the reset screen from a
 * second control. init reads the stored value once to set isOpoen and the toggle's lamp image.
 * Each tap on the toggle then flips isOpoen, swaps the image and writes the new value back.
 */
package com.ixvemex.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixvemex.R;

public class Password_setActivity extends BaseActivity implements
		View.OnClickListener {
	private FrameLayout password_reset;
	/**
	 * Mirrors the stored "isopen" value; stays false when nothing is stored or the stored text is
	 * neither "true" nor "false".
	 */
	private boolean isOpoen = false;
	private TextView tv_password_type;
	private SharedPreferences sp;
	private String spname = "sp_for_password";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password_set);
		init();
	}

	private void init() {
		sp = getSharedPreferences(spname, MODE_PRIVATE);
		String isopen = sp.getString("isopen", null);
		password_reset = (FrameLayout) findViewById(R.id.password_set);
		password_reset.setOnClickListener(this);
		tv_password_type = (TextView) findViewById(R.id.password_type);
		tv_password_type.setOnClickListener(this);
		if (isopen != null && isopen.equals("true")) {
			isOpoen = true;
		} else if (isopen != null && isopen.equals("false")) {
			isOpoen = false;
		}
		if (isOpoen) {// 打开的，则是on
			tv_password_type.setBackground(getResources().getDrawable(
					R.drawable.img_scene_lamp_on));
		} else {
			tv_password_type.setBackground(getResources().getDrawable(
					R.drawable.img_scene_lamp_off));
		}
	}

	public void closeme(View v) {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.password_type:
			if (isOpoen) {// 若是打开的则点击关闭
				tv_password_type.setBackground(getResources().getDrawable(
						R.drawable.img_scene_lamp_off));
				isOpoen = false;
				// commit writes before returning, so a later init of this screen reads the value
				// just chosen.
				sp.edit().putString("isopen", "false").commit();
			} else {
				tv_password_type.setBackground(getResources().getDrawable(
						R.drawable.img_scene_lamp_on));
				isOpoen = true;
				sp.edit().putString("isopen", "true").commit();
			}
			break;
		// The reset screen is only opened here; nothing is passed to it.
		case R.id.password_set:
			Intent it = new Intent(Password_setActivity.this,
					Password_resetActivity.class);
			startActivity(it);
			break;
		default:
			break;
		}
	}

}
