package com.ixvemex.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Like MyProgressDialog, but it stays open after its listener, because MainActivity's listener
 * shows it again with a new countdown (or dismisses it itself).
 */
public class MyProgressDialog_foraotologin extends ProgressDialog {
	private long timeout;
	private OnTimeOutListener listener;
	private Handler handler = new Handler(Looper.getMainLooper());
	private Runnable timeoutRunnable = new Runnable() {
		@Override
		public void run() {
			if (listener != null) {
				listener.onTimeOut(MyProgressDialog_foraotologin.this);
			}
		}
	};

	public MyProgressDialog_foraotologin(Context context) {
		super(context);
	}

	public static MyProgressDialog_foraotologin createProgressDialog(Context context, long time, OnTimeOutListener listener) {
		MyProgressDialog_foraotologin dialog = new MyProgressDialog_foraotologin(context);
		dialog.setTimeOut(time, listener);
		return dialog;
	}

	public void setTimeOut(long time, OnTimeOutListener listener) {
		this.timeout = time;
		this.listener = listener;
	}

	@Override
	public void onStart() {
		super.onStart();
		handler.removeCallbacks(timeoutRunnable);
		handler.postDelayed(timeoutRunnable, timeout);
	}

	@Override
	protected void onStop() {
		super.onStop();
		handler.removeCallbacks(timeoutRunnable);
	}

	public interface OnTimeOutListener {
		void onTimeOut(ProgressDialog dialog);
	}

}
