/*
 * Lists lamps for building an event, each with an icon, a name, a room header, a selection check
 * box and a second box that switches the lamp; types 3, 5 and 8 are skipped. The kept lamps go
 * into a new list that is then sorted, so the caller's list keeps its order. Types 1 and 4 get a
 * detail image that stores the lamp in the application's controllamp field and opens Lamp1Activity
 * or Lamp4Activity. Selection lives in each LampItem's cache_check1. The second box flips
 * cache_check2 and isopen together and passes the lamp to ModeSendTcp.sendtcpbylamptype.
 */
package com.ixvemex.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.ixvemex.activity.Lamp1Activity;
import com.ixvemex.activity.Lamp4Activity;
import com.ixvemex.model.LampItem;
import com.ixvemex.util.ModeSendTcp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AddeventAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<LampItem> mData;
    Context ctx;
    ModeSendTcp mst;

    public AddeventAdapter(Context c, List<LampItem> Data) {
        this.ctx = c;
        myapp = (MyApplication) c.getApplicationContext();
        mInflater = LayoutInflater.from(c);
        // A fresh list, so the filtering and sorting below never touch the caller's list.
        mData = new ArrayList<>();
        // 剔除类型为 3、5、8 的灯
        for (int i = 0; i < Data.size(); i++) {
            if (Data.get(i).getType() != 3 && Data.get(i).getType() != 5 && Data.get(i).getType() != 8) {
                mData.add(Data.get(i));
            }
        }
        // Sorts after filtering. The room headers in getView rely on this order placing each
        // room's lamps together.
        Collections.sort(mData);
        mst = new ModeSendTcp((MyApplication) c.getApplicationContext());
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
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

    /**
     * Set once in the constructor; getView reads the application through ctx instead.
     */
    MyApplication myapp;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        final LampItem li = mData.get(position);

        if (convertView == null) {
            holder = new ViewHolder();

            convertView = mInflater.inflate(R.layout.adapter_addevent, null);
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.icon = (ImageView) convertView.findViewById(R.id.img_icon);
            holder.sceneaddlamp = (CheckBox) convertView.findViewById(R.id.bt_sceneaddlamp);
            holder.lamp4scene = (CheckBox) convertView.findViewById(R.id.bt_lamp4scene);
            holder.xiangxi = (ImageView) convertView.findViewById(R.id.xiangxi);
            holder.xiangxi.setVisibility(View.GONE);
            holder.fromroom = (TextView) convertView.findViewById(R.id.tv_fromroom);
            convertView.setTag(holder);
        } else {
            // Recycled rows start with the detail image and room header hidden. The switch and the
            // header rule below turn them back on where needed.
            holder = (ViewHolder) convertView.getTag();
            holder.xiangxi.setVisibility(View.GONE);
            holder.fromroom.setVisibility(View.GONE);
        }
        // Only types 1 and 4 show the detail image; for every other type it stays hidden after the
        // reset above.
        switch (li.getType()) {
            case 1:// 1路灯
                holder.xiangxi.setVisibility(View.VISIBLE);
                holder.xiangxi.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((MyApplication) ctx.getApplicationContext()).controllamp = li;
                        Intent intent = new Intent();
                        intent.setClass(ctx, Lamp1Activity.class);
                        ctx.startActivity(intent);
                    }
                });
                break;
            case 4:// 4路灯
                holder.xiangxi.setVisibility(View.VISIBLE);
                holder.xiangxi.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((MyApplication) ctx.getApplicationContext()).controllamp = li;
                        Intent intent = new Intent();
                        intent.setClass(ctx, Lamp4Activity.class);
                        ctx.startActivity(intent);
                    }
                });
                break;
            default:
                break;
        }
        // The type is used as an index into arrlampiconon, so every kept type must fall inside
        // that array.
        holder.icon.setImageResource(((MyApplication) ctx.getApplicationContext()).arrlampiconon[li.getType()]);
        holder.name.setText(li.getName());
        for (int i = 0; i < ((MyApplication) ctx.getApplicationContext()).arrri.size(); i++) {
            if (mData.get(position).getFromroom() == ((MyApplication) ctx.getApplicationContext()).arrri.get(i).getId()) {
                // The header text is the prefix followed by the matching room name, and the search
                // stops at the first match.
                holder.fromroom.setText("所属房间:  " + ((MyApplication) ctx.getApplicationContext()).arrri.get(i).getRoomName());
                break;
            }
        }
        // Attached before the setChecked restore below, so that restore writes this item's own
        // value back to it.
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
        // A click listener, unlike a checked-change listener, does not fire on the setChecked
        // calls below. Binding a row therefore sends nothing; only a user tap does.
        holder.lamp4scene.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // cache_check2 and isopen are kept opposite. Ticking sets isopen false, unticking
                // sets it true, and each change is sent with sendtcpbylamptype.
                if (!li.isCache_check2()) {
                    li.setCache_check2(true);
                    li.setIsopen(false);
                    mst.sendtcpbylamptype(li);
                } else {
                    li.setCache_check2(false);
                    li.setIsopen(true);
                    mst.sendtcpbylamptype(li);
                }
            }
        });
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
        // Header rule example: rooms 4, 4, 7 show headers at rows 0 and 2 only.
        if (position > 0 && mData.get(position).getFromroom() != mData.get(position - 1).getFromroom()) {
            holder.fromroom.setVisibility(View.VISIBLE);
        } else if (position == 0) {
            holder.fromroom.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

}
