/*
 * Lets the user pick a room icon from a three-row wheel filled with the images in
 * myapp.arrroomicon and returns the chosen index as the activity result code. selected follows the
 * wheel: onChanged records a change only while no scroll is in progress, and onScrollingFinished
 * reads the item the wheel stopped on. Closing or pressing back returns -1 in place of an index,
 * and every exit goes through finishDown.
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

public class RoomIconSelectActivity extends BaseActivity {

	WheelView wheelicon;
	MyApplication myapp;
	/**
	 * True between scroll start and finish, so onChanged ignores the items passed while the wheel
	 * spins.
	 */
	boolean scrolling = false;
	/**
	 * -1 until the wheel reports a change or a scroll ends; seticon returns it as it stands, so
	 * the caller may get -1 from that path too.
	 */
	int selected = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_roomiconselect);
		myapp = (MyApplication) getApplication();
		wheelicon = (WheelView) findViewById(R.id.weelicon);
		wheelicon.setVisibleItems(3);
		wheelicon.setShadowColor(208, 208, 208);
		wheelicon.setViewAdapter(new IconAdapter(RoomIconSelectActivity.this));
		wheelicon.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (!scrolling) {
					selected = newValue;
				}
			}
		});
		wheelicon.addScrollingListener(new OnWheelScrollListener() {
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
		wheelicon.setCurrentItem(1);
		wheelicon.setShadowColor(208, 208, 208);
	}

	public void closeme(View v) {

		setResult(-1);
		finishDown();
	}

	public void seticon(View v) {
		setResult(selected);
		finishDown();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(-1);
			finishDown();
			// Returning true stops the default back handling, so the result stays -1 and
			// finishDown is the only close.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * getItemText returns an empty string, so each wheel row shows only the image from arrroomicon
	 * at that row's index; the item count is that array's length.
	 */
	private class IconAdapter extends AbstractWheelTextAdapter {

		protected IconAdapter(Context context) {
			super(context, R.layout.roomicon_layout, NO_RESOURCE);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			View view = super.getItem(index, cachedView, parent);
			ImageView img = (ImageView) view.findViewById(R.id.icon);
			img.setImageResource(myapp.arrroomicon[index]);
			return view;
		}

		@Override
		public int getItemsCount() {
			return myapp.arrroomicon.length;
		}

		@Override
		protected CharSequence getItemText(int index) {
			return "";
		}
	}

}
