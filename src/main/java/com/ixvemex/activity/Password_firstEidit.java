/*
 * Sets the app password for the first time. Both entries are trimmed and checked by checkPassword,
 * and on success the first is saved under "password" in the "sp_for_password" preferences, which
 * the input and reset screens also read.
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

public class Password_firstEidit extends BaseActivity implements OnClickListener {
	EditText password1,password2;
	SharedPreferences sp;
	Button btn_ok;
	String String_password1,String_password2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_password_first_eidit);
		init();
	}
	private void init() {
		// This is the same preferences file and key that Password_inputActivity and
		// Password_resetActivity read, so all three screens share one stored value.
		sp = getSharedPreferences("sp_for_password", Context.MODE_PRIVATE);
		password1 = (EditText) findViewById(R.id.password1);
		password2 = (EditText) findViewById(R.id.password2);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(this);
	}
	public void closeme(View v){
		InputMethodManager imm=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		this.finish();
	}
	@Override
	public void onClick(View v) {
		String_password1 = password1.getText().toString().trim();
		String_password2 = password2.getText().toString().trim();
		String resultmsg = checkPassword(String_password1,String_password2);
		// The text "成功" is the success marker that checkPassword returns, so changing it in one
		// place means changing it in the other.
		if(resultmsg.equals("成功")){
			Toast.makeText(this, "密码设置成功", Toast.LENGTH_LONG).show();
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("password", String_password1);
			// commit() writes at once, before finish(), so a password screen opened next already
			// sees the new value.
			editor.commit();
			//关闭软键盘
			InputMethodManager imm=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(btn_ok.getWindowToken(), 0);
			this.finish();
		}else{
			Toast.makeText(this, resultmsg, Toast.LENGTH_LONG).show();
		}
	}
	private String checkPassword(String string_password1,String string_password2) {
		String	resultmsg = "成功";
		// The checks run in order, after trimming: over 10 characters in either field clears both
		// fields, then an empty field, then a mismatch clears only the confirmation. For example,
		// "abc" and "abd" pass the first two checks, fail the match check, and empty only
		// password2.
		if(string_password1.length()>10||string_password2.length()>10){
			resultmsg = "密码长度最长为10个字符";
			password1.setText("");
			password2.setText("");
		}else if(string_password1.length()==0||string_password2.length()==0){
			resultmsg="密码或确认密码不能为空";
		}else if(!string_password1.equals(string_password2)){
			resultmsg="两次密码不一致";
			password2.setText("");
		}
		return resultmsg;
	}

}
