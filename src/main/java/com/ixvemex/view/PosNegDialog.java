/*
 * Shows a title, an editable text field and two buttons, and forwards both button clicks and the
 * back key to the ClickCallBack given at construction. The button handlers only call the callback,
 * so closing the dialog is left to it. The typed text can be read with getpwd.
 */
package com.ixvemex.view;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvemex.R;

public class PosNegDialog extends Dialog {
	private TextView title;
	private EditText info;

	private Button positivebtn;
	private Button negativebtn;

	private ClickCallBack callback;

	public PosNegDialog(Context context, ClickCallBack clickcallback) {
		super(context);
		callback = clickcallback;
		// requestFeature has to come before setContentView, because Android rejects requesting a
		// window feature once content has been added.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_pos_neg);
		// The views exist only after setContentView, so the setters and getters rely on this
		// lookup having run in the constructor.
		initComponment();
	}

	@Override
	public void setTitle(int titleId) {
		title.setText(titleId);
	}

	@Override
	public void setTitle(CharSequence s) {
		title.setText(s);
	}

	public void setInfo(int infoId) {
		info.setText(infoId);
	}

	public void setInfo(String infoStr) {
		info.setText(infoStr);
	}

	public void setPositiveBtn(int Id) {
		positivebtn.setText(Id);
	}

	public void setNegativeBtn(int Id) {
		negativebtn.setText(Id);
	}

	public TextView getNegativeBtn() {
		return negativebtn;
	}

	public TextView getPositiveBtn() {
		return positivebtn;
	}

	public String getpwd() {
		return info.getText().toString();

	}

	private void initComponment() {
		title = (TextView) findViewById(R.id.dialog_title);
		info = (EditText) findViewById(R.id.dialog_info);

		positivebtn = (Button) findViewById(R.id.dialog_positive_btn);
		negativebtn = (Button) findViewById(R.id.dialog_negative_btn);

		positivebtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.onPositiveBtnClicked();
			}
		});

		negativebtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.onNegativeBtnClicked();
			}

		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnvalue;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is treated like the negative button and is consumed, so super.onKeyDown never
			// sees it and the default handling is skipped.
			callback.onNegativeBtnClicked();
			returnvalue = true;
		} else {
			returnvalue = super.onKeyDown(keyCode, event);
		}
		return returnvalue;
	}

	public interface ClickCallBack {
		void onPositiveBtnClicked();

		void onNegativeBtnClicked();
	}

}
