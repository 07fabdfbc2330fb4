package com.ixvemex.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Progress dialog with a timeout. The countdown starts each time the dialog is shown and stops
 * when it is dismissed. At the timeout the listener is called and the dialog closes itself.
 */
public class MyProgressDialog extends ProgressDialog {
	private long timeout;
	private OnTimeOutListener listener;
	// MyProgressDialog_foraotologin stays open after its listener.
	boolean closesItself = true;
	private Handler handler = new Handler(Looper.getMainLooper());
	private Runnable timeoutRunnable = new Runnable() {
		@Override
		public void run() {
			if (listener != null) {
				listener.onTimeOut(MyProgressDialog.this);
			}
			if (closesItself) {
				dismiss();
			}
		}
	};

	public MyProgressDialog(Context context) {
		super(context);
	}

	public static MyProgressDialog createProgressDialog(Context context, long time, OnTimeOutListener listener) {
		MyProgressDialog dialog = new MyProgressDialog(context);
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
