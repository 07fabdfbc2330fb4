/*
 * Offers the scene icons in myapp.arrsceneicon on a wheel that shows three rows and hands the
 * picked index back to the caller through setResult before finishDown closes the screen. The
 * wheel's listeners keep selected current: onChanged writes it only when the wheel is not
 * scrolling, and onScrollingFinished reads the item the wheel settled on. The close button and the
 * back key return -1 in place of an index.
 */
package com.ixvemex.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixvemex.MyApplication;
import com.ixvemex.R;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class SceneIconSelectActivity extends BaseActivity {

	WheelView weelsceneicon;
	MyApplication myapp;
	/**
	 * -1 until the wheel reports a change or ends a scroll; setseceneicon returns whatever it
	 * holds.
	 */
	int selected = -1;
	/**
	 * Set by onScrollingStarted and cleared by onScrollingFinished; while it is set, values
	 * passing through onChanged are not recorded.
	 */
	boolean scrolling = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sceneiconselect);
		myapp = (MyApplication) getApplication();
		weelsceneicon = (WheelView) findViewById(R.id.weelseceneicon);
		weelsceneicon.setVisibleItems(3);
		weelsceneicon.setShadowColor(208, 208, 208);
		weelsceneicon
				.setViewAdapter(new IconAdapter(SceneIconSelectActivity.this));
		weelsceneicon.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (!scrolling) {
					selected = newValue;
				}
			}
		});
		weelsceneicon.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {
				scrolling = true;
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				scrolling = false;
				selected = wheel.getCurrentItem();
			}
		});
		weelsceneicon.setCurrentItem(1);
		weelsceneicon.setShadowColor(208, 208, 208);

	}

	public void closeme(View v) {
		setResult(-1);
		finishDown();
	}

	public void setseceneicon(View v) {
		setResult(selected);
		finishDown();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(-1);
			finishDown();
			// Returning true consumes back, so default handling does not close the screen a second
			// way and the result stays -1.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private class IconAdapter extends AbstractWheelTextAdapter {

		protected IconAdapter(Context context) {
			super(context, R.layout.seceneicon_layout, NO_RESOURCE);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			View view = super.getItem(index, cachedView, parent);
			ImageView img = (ImageView) view.findViewById(R.id.icon);
			img.setImageResource(myapp.arrsceneicon[index]);
			return view;
		}

		@Override
		public int getItemsCount() {
			return myapp.arrsceneicon.length;
		}

		/**
		 * Rows carry no text; only the image from arrsceneicon at the row index is shown, and the
		 * row count is that array's length.
		 */
		@Override
		protected CharSequence getItemText(int index) {
			return "";
		}
	}

}
