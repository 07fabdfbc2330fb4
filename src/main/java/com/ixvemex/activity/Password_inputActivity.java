/*
 * Guards APPConfigActivity behind the stored password. The trimmed entry must exactly equal the
 * "password" value that the other password screens save, or the field is cleared and the user is
 * asked again.
 */
package com.ixvemex.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ixvemex.R;

public class Password_inputActivity extends BaseActivity implements
		OnClickListener {
	EditText et_password;
	SharedPreferences sp;
	Button btn_ok;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_password_input);
		init();

	}

	private void init() {
		sp = getSharedPreferences("sp_for_password",
				Context.MODE_PRIVATE);
		et_password = (EditText) findViewById(R.id.password);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(this);
	}

	public void closeme(View v) {
		this.finish();
	}

	@Override
	public void onClick(View v) {
		String input_password = et_password.getText().toString().trim();
		// The value is null when no password has been saved, and then every non-empty entry takes
		// the wrong-password branch.
		String saved_password = sp.getString("password", null);
		if (input_password.length() == 0) {
			Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
		} else if (saved_password != null
				&& input_password.equals(saved_password)) {

			// Because this screen finishes before the config screen starts, Back from the config
			// screen does not return here.
			this.finish();
			Intent intent = new Intent();
			intent.setClass(this, APPConfigActivity.class);
			startActivity(intent);
		} else {

			Toast.makeText(this, "密码错误请重新输入", Toast.LENGTH_SHORT).show();
			et_password.setText("");
		}

	}

}
