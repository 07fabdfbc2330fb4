package com.ixvemex.util;

import android.content.Context;

/**
 * Like MyProgressDialog, but it stays open after its listener, because MainActivity's listener
 * shows it again with a new countdown (or dismisses it itself).
 */
public class MyProgressDialog_foraotologin extends MyProgressDialog {

	public MyProgressDialog_foraotologin(Context context) {
		super(context);
		closesItself = false;
	}

	public static MyProgressDialog_foraotologin createProgressDialog(Context context, long time, OnTimeOutListener listener) {
		MyProgressDialog_foraotologin dialog = new MyProgressDialog_foraotologin(context);
		dialog.setTimeOut(time, listener);
		return dialog;
	}
}
