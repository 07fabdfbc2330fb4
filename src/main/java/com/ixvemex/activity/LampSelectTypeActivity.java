/*
 * Picks a lamp with two linked wheels. The first lists lamp types, and the second lists the lamps
 * of the chosen type from the matching row of alllamps. Whenever the type settles, updatadetail
 * rebuilds the detail wheel and looks up the shown name in arrlampname to set lamp_index. settype
 * returns lamp_index as the result code, and close and back return -1. type_row, lamp_index and
 * the two scrolling flags are shared by every listener.
 */
package com.ixvemex.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ixvemex.MyApplication;
import com.ixvemex.R;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class LampSelectTypeActivity extends BaseActivity {
	MyApplication myapp ;
	WheelView type,detail ;
	ArrayWheelAdapter<String> adapter ;
	/**
	 * Each wheel has its own flag, so dragging one wheel never mutes the other wheel's events.
	 */
	boolean scrolling = false,scrolling2 = false ;
	/**
	 * type_row is the type row. lamp_index is the arrlampname index of the chosen lamp, and stays -1 until
	 * updatadetail runs.
	 */
	int type_row = -1;
	int lamp_index = -1 ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lampselecttype);
		myapp = (MyApplication) getApplication() ;
		detail = (WheelView) findViewById(R.id.weeldetail);
		detail.setVisibleItems(3);
		detail.setShadowColor(208, 208, 208);
		
		type = (WheelView) findViewById(R.id.weeltype);
		type.setVisibleItems(3);
		type.setViewAdapter(new CountryAdapter(this));
		type.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (!scrolling)
				{
					// type_row must be set before updatadetail, because the lookups in
					// updatadetail index alllamps by type_row.
					type_row = newValue ;
					updatadetail(detail, myapp.alllamps, newValue);
				}
			}
		});
		type.addScrollingListener(new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {
				scrolling = true;
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				scrolling = false;
				type_row = type.getCurrentItem() ;
				updatadetail(detail, myapp.alllamps, type.getCurrentItem());
			}
		});
		// Moving to type 1 fires the changing listener, which fills the detail wheel and sets
		// lamp_index before any user input.
		type.setCurrentItem(1);
		type.setShadowColor(208, 208, 208);
	}
	/**
	 * Listeners pile up on wv with every call. Each copy computes lamp_index from the current type_row, so
	 * they all agree.
	 */
	protected void updatadetail(WheelView wv,String[][] words,int index) {
		// index is a type row, so the rows of alllamps must line up with the entries of lamptype.
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(this, words[index]);
		adapter.setTextSize(24);
		wv.setViewAdapter(adapter);
		// Resets detail to its first item. The line after the listeners then sets lamp_index at once, so
		// it matches the new type without waiting for a scroll.
		wv.setCurrentItem(0);
		wv.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (!scrolling2)
				{
					// This reads alllamps directly and not the words argument, which is the same
					// array in every call made here.
					lamp_index = findindex(myapp.alllamps[type_row][newValue]);
				}
			}
		});
		wv.addScrollingListener(new OnWheelScrollListener() {
			
			@Override
			public void onScrollingStarted(WheelView wheel) {
				scrolling2 = true ;
			}
			
			@Override
			public void onScrollingFinished(WheelView wheel) {
				scrolling2 = false ;
				// A finished drag reads the settled position, for example type_row 2 with item 3
				// looks up alllamps[2][3].
				lamp_index = findindex(myapp.alllamps[type_row][wheel.getCurrentItem()]);
			}
		});
		lamp_index = findindex(myapp.alllamps[type_row][wv.getCurrentItem()]);
	}
	public void settype(View v)
	{
		// If the shown name is not in arrlampname, lamp_index is -1 and the caller sees the same
		// code as a cancel.
		setResult(lamp_index);
        finishDown();
	}
	public void closeme(View v)
    {
    	setResult(-1);
    	finishDown();
    }
	/**
	 * Type names come straight from myapp.lamptype, so the wheel's count and texts follow that
	 * array.
	 */
	private class CountryAdapter extends AbstractWheelTextAdapter {
        protected CountryAdapter(Context context) {
            super(context, R.layout.security_layout, NO_RESOURCE);
            setItemTextResource(R.id.country_name);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            return super.getItem(index, cachedView, parent);
        }

        @Override
        public int getItemsCount() {
            return myapp.lamptype.length;
        }
        
        @Override
        protected CharSequence getItemText(int index) {
            return myapp.lamptype[index];
        }
    }
	/**
	 * A linear scan that keeps the last match, so duplicate names resolve to the highest index.
	 * For names {"A","B","A"}, "A" gives 2, and a missing name gives -1.
	 */
	private int findindex(String name) {
		int index = -1 ;
		for(int i=0;i<myapp.arrlampname.length;i++)
		{
			if(myapp.arrlampname[i].equals(name))
			{
				index = i ;
			}
		}
		return index ;
	}
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Back returns -1 and closes through finishDown, matching closeme.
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
