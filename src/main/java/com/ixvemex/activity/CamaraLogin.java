/*
 * Shows the camera screen from its layout and holds no logic or state of its own.
 */
package com.ixvemex.activity;

import android.app.Activity;
import android.os.Bundle;

import com.ixvemex.R;

/**
 * 摄像头界面
 */
public class CamaraLogin extends Activity {


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camara_login);
	}

}
