/*
 * Lists security devices with an icon, a name and two check boxes whose states are stored on each
 * SecurityItem as cache_check1 and cache_check2. Row views are recycled, so the item holds the
 * state rather than the check box. Each bind re-attaches listeners for the current item and then
 * restores both boxes from it. The detail image is kept hidden in every row.
 */
package com.ixvemex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvemex.MyApplication;
import com.ixvemex.R;
import com.ixvemex.model.SecurityItem;
import com.ixvemex.util.ModeSendTcp;

import java.util.List;

public class AddSafeAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<SecurityItem> mData;
    Context ctx;
    ModeSendTcp mst;

    public AddSafeAdapter(Context c, List<SecurityItem> Data) {
        this.ctx = c;
        mInflater = LayoutInflater.from(c);
        mData = Data;
        mst = new ModeSendTcp((MyApplication) c.getApplicationContext());
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position, so list click handlers cannot get the item from here.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public class ViewHolder {

        public TextView name;
        public ImageView icon, xiangxi;
        public CheckBox sceneaddlamp, lamp4scene;
        public TextView fromroom;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        // Captured as final so the check box listeners below write to this row's item.
        final SecurityItem li = mData.get(position);

        if (convertView == null) {
            holder = new ViewHolder();

            convertView = mInflater.inflate(R.layout.adapter_addsafe, null);
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.icon = (ImageView) convertView.findViewById(R.id.img_icon);
            holder.sceneaddlamp = (CheckBox) convertView.findViewById(R.id.bt_sceneaddlamp);
            holder.lamp4scene = (CheckBox) convertView.findViewById(R.id.bt_lamp4scene);
            holder.xiangxi = (ImageView) convertView.findViewById(R.id.xiangxi);
            holder.xiangxi.setVisibility(View.GONE);
            holder.fromroom = (TextView) convertView.findViewById(R.id.tv_fromroom);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            // Recycled rows hide the detail image again, matching newly inflated rows.
            holder.xiangxi.setVisibility(View.GONE);
        }
        // Device types start at 231, so type 233 maps to arrsecurityicon[2]; types below 231 skip
        // setting the icon.
        if (li.getDevice_type() - 231 >= 0) {
            holder.icon.setImageResource(((MyApplication) ctx.getApplicationContext()).arrsecurityicon[li.getDevice_type() - 231]);
        }
        holder.name.setText(li.getDevice_name());
        // The listeners are replaced before setChecked restores the state below. In that order,
        // the restore writes the item's own value back to it instead of changing the item that the
        // recycled view showed before.
        holder.sceneaddlamp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(
                    CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    li.setCache_check1(true);
                } else {
                    li.setCache_check1(false);
                }
            }
        });
        holder.lamp4scene.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(
                    CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    li.setCache_check2(true);
                } else {
                    li.setCache_check2(false);
                }
            }
        });
        // Restores both boxes from the item so a recycled view does not carry another row's ticks.
        if (li.isCache_check1()) {
            holder.sceneaddlamp.setChecked(true);
        } else {
            holder.sceneaddlamp.setChecked(false);
        }
        if (li.isCache_check2()) {
            holder.lamp4scene.setChecked(true);
        } else {
            holder.lamp4scene.setChecked(false);
        }
        return convertView;
    }

}
