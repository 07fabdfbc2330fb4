/*
 * Shows a three-row wheel of the entries in the application's securitylamps array and returns the
 * chosen index to the calling activity as the result code. The change listener and the scroll
 * listener share the scrolling flag and the selected field. While a drag is in progress, reported
 * changes are ignored. When the drag ends, the wheel's current item becomes the selection. settype
 * returns that index, while closeme and the back key both return RESULT_OK.
 */
package com.ixvemex.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ixvemex.MyApplication;
import com.ixvemex.R;
import com.ixvemex.adapter.SecuritySelectTypeAdapter;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class SecuritySelectTypeActivity extends BaseActivity {

    WheelView weelsecurity;
    MyApplication myapp;
    SecuritySelectTypeAdapter lstadapter;
    /**
     * Index of the chosen entry, -1 until a change or a finished scroll is reported. RESULT_OK is
     * also -1, so settype with nothing recorded returns the same code as closing.
     */
    int selected = -1;
    private boolean scrolling = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_securityelecttype);
        myapp = (MyApplication) getApplication();
        weelsecurity = (WheelView) findViewById(R.id.weelsecurity);
        weelsecurity.setVisibleItems(3);
        weelsecurity.setViewAdapter(new CountryAdapter(this));
        weelsecurity.addChangingListener(new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Changes during a drag are skipped; the final position is taken once in
                // onScrollingFinished instead.
                if (!scrolling) {
                    selected = newValue;
                }
            }
        });
        weelsecurity.addScrollingListener(new OnWheelScrollListener() {
            public void onScrollingStarted(WheelView wheel) {
                scrolling = true;
            }

            public void onScrollingFinished(WheelView wheel) {
                scrolling = false;
                selected = weelsecurity.getCurrentItem();
            }
        });
        weelsecurity.setShadowColor(208, 208, 208);
        // Starts the wheel on index 1, the second entry of securitylamps.
        weelsecurity.setCurrentItem(1);
    }


    public void closeme(View v) {
        setResult(RESULT_OK);
        this.finishDown();
    }

    public void settype(View v) {
        setResult(selected);
        this.finishDown();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_OK);
            this.finishDown();
            // Returning true consumes the back key, so the default back handling does not also run
            // after finishDown.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Feeds securitylamps to the wheel, one text row per entry. The array is read on every call,
     * so its current length sets the item count.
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
            return myapp.securitylamps.length;
        }

        @Override
        protected CharSequence getItemText(int index) {
            return myapp.securitylamps[index];
        }

    }

}
