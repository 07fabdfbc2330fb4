/*
 * Changes a gateway's password over a socket. onClick checks the four fields, getmsg_for_changepwd
 * packs the gateway name and the MD5Util.MD5 strings of the old and new passwords into one byte
 * frame, and change_wgpwd starts a fresh SocThread_forRestpassword, sends the frame and shows a
 * ten-second progress dialog. The thread hands the server's reply to handler, which closes the
 * dialog and the socket and then either finishes the screen or reports failure. thread and
 * mydialog are shared by these steps; stopSocket clears thread, so a new attempt, a timeout and
 * onDestroy each close the previous connection.
 */
package com.ixvemex.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ixvemex.MyApplication;
import com.ixvemex.R;
import com.ixvemex.util.CommonUtil;
import com.ixvemex.util.MD5Util;
import com.ixvemex.util.Message2byteUtil;
import com.ixvemex.util.MyProgressDialog;
import com.ixvemex.util.SocThread_forRestpassword;

public class ResetWgpwd_Activity extends BaseActivity implements View.OnClickListener{
	private Handler handler,sendhandler;
	private SocThread_forRestpassword thread;
	private EditText et_id,et_pwd,et_newpwd,et_confirm;
	private Button change_pwd;
	private MyProgressDialog mydialog;
	private MyApplication myapp;
	private CommonUtil comutil;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_reset_wgpwd_);
		comutil = new CommonUtil();
		// Runs for each reply the socket thread posts; msg.obj must be a byte[] holding the raw
		// reply, or the cast throws. Any other reply counts as failure; both branches cancel the
		// dialog and close the socket so the next tap starts clean, but only success finishes the
		// screen.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				byte[] reply = (byte[]) msg.obj;
				// the server answers 04000000 when the password was changed
				if(CommonUtil.bytesToHexString(reply).equals("04000000")){
					if(mydialog!=null&&mydialog.isShowing()){
						mydialog.cancel();
						mydialog = null;
					}
					stopSocket();
					Toast.makeText(ResetWgpwd_Activity.this, "修改成功", Toast.LENGTH_SHORT).show();
					finish();
				}else{
					if(mydialog!=null&&mydialog.isShowing()){//修改失败
						mydialog.cancel();
						mydialog = null;
					}
					stopSocket();
					Toast.makeText(ResetWgpwd_Activity.this, "修改失败，密码或网关名不正确", Toast.LENGTH_SHORT).show();
				}
			}
		};
		sendhandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				try {
					switch (msg.what) {
					case 0:
						
						break;

					default:
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		myapp = (MyApplication)getApplicationContext();
		init();
	}
	
	private void init() {
		et_id = (EditText)findViewById(R.id.wgname);
		et_pwd = (EditText)findViewById(R.id.password);
		et_newpwd = (EditText)findViewById(R.id.newpwd);
		et_confirm = (EditText)findViewById(R.id.confirm);
		change_pwd = (Button)findViewById(R.id.btn_change_pwd);
		change_pwd.setOnClickListener(this);
	}

	public void closeapp(View v) {
		this.finish();
		ResetWgpwd_Activity.this.overridePendingTransition(
				R.anim.my_alpha_action, R.anim.push_up_out);
	}

	@Override
	public void finish() {
		// Applying the transition here gives every close path, including the back key and a
		// successful change, the same exit animation.
		super.finish();
		ResetWgpwd_Activity.this.overridePendingTransition(
				R.anim.my_alpha_action, R.anim.push_up_out);
	}

	@Override
	protected void onDestroy() {
		stopSocket(); // 离开界面时结束未完成的修改连接
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes through the overridden finish so it gets the exit animation; the event is
		// still passed on to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_change_pwd:
			// Each field is trimmed before the check, so input of only spaces counts as empty. The
			// confirm field is only compared with the new password, which is already known to be
			// non-empty, so a blank confirm is always rejected here.
			String id = et_id.getText().toString().trim();
			if(id==null||id.length()==0||id.equals("")){
				Toast.makeText(this, "网关名不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			String pwd = et_pwd.getText().toString().trim();
			if(pwd==null||pwd.length()==0||pwd.equals("")){
				Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			String newpwd = et_newpwd.getText().toString().trim();
			if(newpwd==null||newpwd.length()==0||newpwd.equals("")){
				Toast.makeText(this, "新密码不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			String confirm = et_confirm.getText().toString().trim();
			if(!newpwd.equals(confirm)){
				Toast.makeText(this, "两次密码不一致", Toast.LENGTH_SHORT).show();
				return;
			}
			// The frame is built before any socket is opened; change_wgpwd then connects, sends
			// and leaves the answer to handler.
			byte[] msg = getmsg_for_changepwd(id,pwd,newpwd);
			change_wgpwd(msg);
			break;

		default:
			break;
		}
	}
	public void change_wgpwd(byte[] msg){
		// startSocket_forResetpwd closes any earlier thread first, so repeated taps replace
		// connections rather than adding them.
		startSocket_forResetpwd();
		thread.sendMsg(msg);
        if (mydialog == null) {
            // 1000 * 10 ms gives a 10 s timeout; the timeout callback shows a toast and closes the
            // socket so the user can try again.
            mydialog = MyProgressDialog.createProgressDialog(this, 1000 * 10,
                    new MyProgressDialog.OnTimeOutListener() {
                        @Override
                        public void onTimeOut(ProgressDialog dialog) {
                        	Toast.makeText(ResetWgpwd_Activity.this, "连接超时，请重试或检查网络", Toast.LENGTH_SHORT).show();
                        	stopSocket();
                        }
                    });
            mydialog.setTitle("修改密码");
            mydialog.setMessage("正在修改密码");
        } else {
            // A dialog left from an earlier attempt is cancelled and dropped before a new one with
            // the same timeout and texts replaces it.
            if (mydialog.isShowing()) {
                mydialog.cancel();
            }
            mydialog = null;
            mydialog = MyProgressDialog.createProgressDialog(this, 1000 * 10,
                    new MyProgressDialog.OnTimeOutListener() {
                        @Override
                        public void onTimeOut(ProgressDialog dialog) {
                        	Toast.makeText(ResetWgpwd_Activity.this, "连接超时，请重试或检查网络", Toast.LENGTH_SHORT).show();
                        	stopSocket();
                        }
                    });
            mydialog.setTitle("修改密码");
            mydialog.setMessage("正在修改密码");
        }
        mydialog.show();
    }
	public void startSocket_forResetpwd() {
		stopSocket();
		// The server address can be overridden through the ixvemex.pwserver system property; port
		// 9999 is fixed.
		String host = System.getProperty("ixvemex.pwserver", "203.0.113.10");
		thread = new SocThread_forRestpassword(handler, sendhandler, myapp,
				host, 9999);
		thread.start();
	}
	public void stopSocket() {
		if (thread != null) {
			thread.close();
			thread = null;
		}
	}
	// layout: total length(2) head(4) code(4) id length(2) id, pwd length(2) md5(pwd), newpwd length(2) md5(newpwd)
	private byte[] getmsg_for_changepwd(String id,String pwd,String newpwd){
		int id_l = id.getBytes().length; // 按字节数计，非ASCII网关名也对得上
		// The password fields carry MD5Util.MD5 strings, so their length fields count characters
		// of the digest string, not of the typed password.
		int pwd_l = MD5Util.MD5(pwd).length();
		int newpwd_l = MD5Util.MD5(newpwd).length();
		short all_l =(short) (id_l+12+2+MD5Util.MD5(id).length()+2+newpwd_l);
		byte[] all_l_bytes = Message2byteUtil.shortTobyte2(all_l);
		int l_head = 10101010;
		byte[] head_bytes = Message2byteUtil.intToBytes2(l_head);
		int l_code = 30000;
		byte[] code_bytes = Message2byteUtil.intToBytes2(l_code);
		byte[] id_l_for_data_bytes = Message2byteUtil.shortTobyte2((short) id_l);
		byte[] id_bytes = id.getBytes();
		byte[] pwd_l_for_data_bytes = Message2byteUtil.shortTobyte2((short) pwd_l);
		byte[] pwd_bytes = MD5Util.MD5(pwd).getBytes();
		byte[] newpwd_l_for_data_bytes = Message2byteUtil.shortTobyte2((short) newpwd_l);
		byte[] newpwd_bytes = MD5Util.MD5(newpwd).getBytes();
		
		// Each offset follows from the fields before it. Name bytes start at 12, the old-password
		// length sits at 12+id_l with its digest from 14+id_l, and the new-password length sits at
		// 14+id_l+pwd_l with its digest from 16+id_l+pwd_l. For example, a 5-byte name fills
		// 12–16, and the old-password length fills 17–18.
		byte[] msg = new byte[all_l];
		msg[0] = all_l_bytes[0];
		msg[1] = all_l_bytes[1];
		msg[2] = head_bytes[0];
		msg[3] = head_bytes[1];
		msg[4] = head_bytes[2];
		msg[5] = head_bytes[3];
		msg[6] = code_bytes[0];
		msg[7] = code_bytes[1];
		msg[8] = code_bytes[2];
		msg[9] = code_bytes[3];
		msg[10] = id_l_for_data_bytes[0];
		msg[11] = id_l_for_data_bytes[1];
		for (int i = 12; i < 12+id_l; i++) {
			msg[i] = id_bytes[i-12];
		}
		msg[12+id_l] = pwd_l_for_data_bytes[0];
		msg[13+id_l] = pwd_l_for_data_bytes[1];
		for (int i = 14+id_l; i < 14+id_l+pwd_l; i++) {
			msg[i] = pwd_bytes[i-14-id_l];
		}
		msg[14+id_l+pwd_l] = newpwd_l_for_data_bytes[0];
		msg[15+id_l+pwd_l] = newpwd_l_for_data_bytes[1];
		for (int i = 16+id_l+pwd_l; i < 16+id_l+pwd_l+newpwd_l; i++) {
			msg[i] = newpwd_bytes[i - (16+id_l+pwd_l)];
		}
		return msg;
	}
}
