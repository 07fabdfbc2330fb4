/*
 * Changes the stored password. The old, new and confirm entries are trimmed and checked by
 * checkMsg against the value read in init, and on success the new one overwrites "password" in
 * "sp_for_password". The soft keyboard is hidden whether or not the change succeeds.
 */
package com.ixvemex.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ixvemex.R;

public class Password_resetActivity extends BaseActivity implements
		OnClickListener {
	private SharedPreferences sp;
	private EditText et_saved, et_reset, et_again;
	private Button btn_ok;
	private String password_save, password_reset, password_again,password_set;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_password_reset);
		init();
	}

	private void init() {
		sp = getSharedPreferences("sp_for_password", Context.MODE_PRIVATE);
		// The value is read once at creation and is null if nothing has been saved. In that case a
		// non-empty old-password entry never equals it, so the change is refused.
		password_save = sp.getString("password", null);
		et_saved = (EditText) findViewById(R.id.et_set);
		et_reset = (EditText) findViewById(R.id.et_reset);
		et_again = (EditText) findViewById(R.id.et_again);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(this);
	}

	public void closeme(View v) {
		// 关闭软键盘
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		this.finish();
	}

	@Override
	public void onClick(View v) {
		password_set = et_saved.getText().toString().trim();
		password_reset = et_reset.getText().toString().trim();
		password_again = et_again.getText().toString().trim();
		String msg = checkMsg(password_set, password_reset, password_again);
		// "修改成功" is both the success marker returned by checkMsg and the toast text, so keep the
		// two in step.
		if (msg.equals("修改成功")) {
			SharedPreferences.Editor editor = sp.edit();
			// Only the new password is stored, and it replaces the old value under the same key
			// that the input screen checks.
			editor.putString("password", password_reset);
			editor.commit();
			Toast.makeText(this, "修改成功", Toast.LENGTH_SHORT).show();
			// 关闭软键盘
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(btn_ok.getWindowToken(), 0);
			this.finish();
		} else {
			// 关闭软键盘
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(btn_ok.getWindowToken(), 0);
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		}
	}

	private String checkMsg(String password_set, String password_reset,
			String password_again) {
		// Checks run in order: each empty field first, then the old password against
		// password_save, then new against confirm. For example, with a correct old entry, new
		// "1234" and confirm "1235", the result is the mismatch message and only et_again is
		// cleared.
		String msg = "修改成功";
		if (password_set.length() == 0) {
			msg = "原始密码不能为空";
		} else if (password_reset.length() == 0) {
			msg = "新密码不能为空";
		} else if (password_again.length() == 0) {
			msg = "确认密码不能为空";
		} else if (!password_set.equals(password_save)) {
			msg = "原始密码不正确";
			// Only the field that failed is cleared, so the new and confirm entries stay as typed.
			et_saved.setText("");
		} else if (!password_reset.equals(password_again)) {
			msg = "两次密码不一致";
			et_again.setText("");
		}
		return msg;
	}

}
