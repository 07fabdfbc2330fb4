/*
 * Picks a room from a wheel that shows three rows of the application's room list. The chosen index
 * goes back as the result code itself, and -1 comes back on close or back. selected is kept up to
 * date in two ways. Change events set it when no drag is under way, for example from
 * setCurrentItem. When a drag ends, it is read from the wheel's current item.
 */
package com.ixvemex.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ixvemex.MyApplication;
import com.ixvemex.R;
import com.ixvemex.adapter.RoomItemAdapter;
import com.ixvemex.model.RoomItem;

import java.util.ArrayList;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class LampSelectRoomActivity extends BaseActivity {
	WheelView weelroom ;
	MyApplication myapp ;
	RoomItemAdapter riadapter ;
	ListView lv_lampselectroom ;
	int selected = -1 ;
	/**
	 * While a drag is under way, the step-by-step change events are ignored and only the final
	 * position counts.
	 */
	private boolean scrolling = false ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lampselectroom);
		myapp = (MyApplication) getApplication() ;
		weelroom = (WheelView) findViewById(R.id.weelroom);
		weelroom.setVisibleItems(3);
		weelroom.setViewAdapter(new CountryAdapter(this,myapp.arrri));
		weelroom.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// A change from code, such as the initial setCurrentItem(1), reaches here with
				// scrolling false and sets selected directly.
				if (!scrolling)
					selected = newValue;
			}
		});
		weelroom.addScrollingListener(new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {
				scrolling = true;
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				scrolling = false;
				selected = weelroom.getCurrentItem();
			}
		});
		weelroom.setShadowColor(208, 208, 208);
		// Starting on the second room means that, with two or more rooms, selected becomes 1
		// through the changing listener before the user touches the wheel.
		weelroom.setCurrentItem(1);
	}
	/**
	 * Reads names from the list it was given on each call, so it follows later changes to that
	 * same list.
	 */
	private class CountryAdapter extends AbstractWheelTextAdapter {
		private ArrayList<RoomItem> mdata ;
        protected CountryAdapter(Context context,ArrayList<RoomItem> mdata) {
            super(context, R.layout.room_layout, NO_RESOURCE);
            this.mdata = mdata ;
            setItemTextResource(R.id.country_name);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            return super.getItem(index, cachedView, parent);
        }

        @Override
        public int getItemsCount() {
            return mdata.size();
        }
        
        @Override
        protected CharSequence getItemText(int index) {
            return mdata.get(index).getRoomName();
        }

    }
	
	public void closeme(View v)
    {
    	// -1 is the cancel code, and a caller must not take it for a room index.
    	setResult(-1);
    	finishDown();
    }
	public void setroom(View v)
	{
		// With only one room there is no item 1 for the initial selection, so selected may still be -1.
		// Index 0 is forced.
		if(myapp.arrri.size()==1)
		{
			selected = 0 ;
		}
		// If the wheel never reported a change, this can still be the initial -1, which looks the
		// same as a cancel.
		setResult(selected);
		finishDown();
	}
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            result = true;
            setResult(-1);
            finishDown();
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
}
