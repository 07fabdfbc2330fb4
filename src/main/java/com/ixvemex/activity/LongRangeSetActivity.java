/*
 * One button builds a 14-byte frame from five values stored on the application and sends it
 * through the application's socket. The close button only finishes the screen.
 */
package com.ixvemex.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.ixvemex.MyApplication;
import com.ixvemex.R;

public class LongRangeSetActivity extends BaseActivity implements View.OnClickListener {
	MyApplication myapp ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_long_range_set);
        myapp = (MyApplication) getApplicationContext() ;
        
        final Button btn_longrangeset = (Button) findViewById(R.id.btn_long_range_set);
        btn_longrangeset.setOnClickListener(this);
	}
	public void closeme(View v)
	{
		finish();
	}
	@Override
	public void onClick(View v) {
		// Layout: two fixed header bytes, this device's address, three zero bytes, two fixed
		// bytes, the five values tv1 to tv5, and one fixed last byte.
		byte[] msg = new byte[14];
		msg[0] = (byte) 0xAA ;msg[1] = 0x55 ;
		msg[2] = MyApplication.myaddress ;
		msg[3] = 0x00 ;msg[4] = 0x00 ;msg[5] = 0x00 ;
		msg[6] = 0x07 ;msg[7] = (byte) 0xAB ;
		// Each value is cast to byte and keeps only its low 8 bits, so 300 is sent as 44.
		msg[8] = (byte) myapp.tv1 ;msg[9] = (byte) myapp.tv2 ;msg[10] = (byte) myapp.tv3 ;
		msg[11] = (byte) myapp.tv4 ;msg[12] = (byte)myapp.tv5 ;msg[13] = 0x0A ;
		myapp.msg_case = -1 ;
		myapp.sendSocket(msg);
	}
}
