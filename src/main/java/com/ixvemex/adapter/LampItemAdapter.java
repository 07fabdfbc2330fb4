/*
 * Lists the lamps of a room: each row shows the lamp's name and an icon picked by type from the on
 * or off icon array in MyApplication, depending on isIsopen. The config button opens a per-type
 * control activity. The lamp is stored in MyApplication.controllamp right before startActivity, so
 * the opened screen finds it there rather than in the intent. Types 0 to 12 each have their own
 * activity, while 13 and 14 share Lamp13or14Activity and tell it apart with a "type" extra. The
 * list can be swapped with setmData.
 */
package com.ixvemex.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvemex.MyApplication;
import com.ixvemex.R;
import com.ixvemex.activity.Lamp0Activity;
import com.ixvemex.activity.Lamp10Activity;
import com.ixvemex.activity.Lamp11Activity;
import com.ixvemex.activity.Lamp12Activity;
import com.ixvemex.activity.Lamp13or14Activity;
import com.ixvemex.activity.Lamp1Activity;
import com.ixvemex.activity.Lamp2Activity;
import com.ixvemex.activity.Lamp3Activity;
import com.ixvemex.activity.Lamp4Activity;
import com.ixvemex.activity.Lamp5Activity;
import com.ixvemex.activity.Lamp6Activity;
import com.ixvemex.activity.Lamp7Activity;
import com.ixvemex.activity.Lamp8Activity;
import com.ixvemex.activity.Lamp9Activity;
import com.ixvemex.model.LampItem;

import java.util.List;

/**
room which lamp--->Lamp list
**/
public class LampItemAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    /**
     * Held by reference, not copied, so changes the caller makes to the list show up on the next
     * redraw.
     */
    private List<LampItem> mData;
    /**
     * Used for the icon arrays, controllamp and startActivity; the intents carry no new-task flag,
     * so this context needs to be an Activity.
     */
    Context context;

    public LampItemAdapter(Context ctx, List<LampItem> mData) {
        this.context = ctx;
        this.mInflater = LayoutInflater.from(ctx);
        this.mData = mData;
    }

    /**
     * Replaces the list only; the ListView redraws from it after notifyDataSetChanged is called,
     * which this method does not do.
     */
    public void setmData(List<LampItem> mData) {
        this.mData = mData;
    }

    @Override
    public int getCount() {
        // Row count follows the current list's size, so a list swapped in by setmData counts at
        // once.
        return mData.size();
    }

    @Override
    public Object getItem(int i) {
        // Rows are read straight from mData, so item lookup returns null and every id is 0.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * Views of one row, looked up once on inflation and kept as the row's tag.
     */
    public class ViewHolder {
        public TextView name;
        public ImageView icon;
        public TextView configbt;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.adapter_lampitem, null);
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.icon = (ImageView) convertView.findViewById(R.id.img_icon);
            holder.configbt = (TextView) convertView.findViewById(R.id.btn_config);
            convertView.setTag(holder);
        } else {
            // A recycled row keeps its old views; name, icon, button tag and listener are all set
            // again below, so nothing from the previous lamp remains.
            holder = (ViewHolder) convertView.getTag();
        }
        holder.name.setText(mData.get(position).getName());

        // Icon choice uses the same type index into arrlampiconon when the lamp is on and into
        // arrlampiconoff when it is off, so both arrays must cover every type in the list.
        if (mData.get(position).isIsopen()) {

            holder.icon.setImageResource(((MyApplication) context.getApplicationContext()).arrlampiconon[mData.get(position)
                    .getType()]);

        } else {

            holder.icon.setImageResource(((MyApplication) context.getApplicationContext()).arrlampiconoff[mData.get(position)
                    .getType()]);

        }
        // The button carries the lamp of this binding as its tag, and the listener reads the lamp
        // from the clicked view rather than from position.
        holder.configbt.setTag(mData.get(position));
        holder.configbt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every case sets controllamp before building its intent, so the started activity
                // sees this lamp. Types outside 0 to 14 match no case and the click does nothing.
                switch (((LampItem) v.getTag()).getType()) {
                    case 0:
                        ((MyApplication) context.getApplicationContext()).controllamp = ((LampItem) v.getTag());
                        Intent intent0 = new Intent();
                        intent0.setClass(context, Lamp0Activity.class);
                        context.startActivity(intent0);
                        break;
                    case 1:
                        ((MyApplication) context.getApplicationContext()).controllamp = ((LampItem) v.getTag());
                        Intent intent1 = new Intent();
                        intent1.setClass(context, Lamp1Activity.class);

                        context.startActivity(intent1);
                        break;
                    case 2:
                        ((MyApplication) context.getApplicationContext()).controllamp = ((LampItem) v.getTag());
                        Intent intent2 = new Intent();
                        intent2.setClass(context, Lamp2Activity.class);
                        context.startActivity(intent2);
                        break;
                    case 3:
                        ((MyApplication) context.getApplicationContext()).controllamp = ((LampItem) v.getTag());
                        Intent intent3 = new Intent();
                        intent3.setClass(context, Lamp3Activity.class);
                        context.startActivity(intent3);
                        break;
                    case 4:
                        ((MyApplication) context.getApplicationContext()).controllamp = ((LampItem) v.getTag());
                        Intent intent4 = new Intent();
                        intent4.setClass(context, Lamp4Activity.class);
                        context.startActivity(intent4);
                        break;
                    case 5:
                        ((MyApplication) context.getApplicationContext()).controllamp = ((LampItem) v.getTag());
                        Intent intent5 = new Intent();
                        intent5.setClass(context, Lamp5Activity.class);
                        context.startActivity(intent5);
                        break;
                    case 6:
                        ((MyApplication) context.getApplicationContext()).controllamp = ((LampItem) v.getTag());
                        Intent intent6 = new Intent();
                        intent6.setClass(context, Lamp6Activity.class);
                        context.startActivity(intent6);
                        break;
                    case 7:
                        ((MyApplication) context.getApplicationContext()).controllamp = ((LampItem) v.getTag());
                        Intent intent7 = new Intent();
                        intent7.setClass(context, Lamp7Activity.class);
                        context.startActivity(intent7);
                        break;
                    case 8:
                        ((MyApplication) context.getApplicationContext()).controllamp = ((LampItem) v.getTag());
                        Intent intent8 = new Intent();
                        intent8.setClass(context, Lamp8Activity.class);
                        context.startActivity(intent8);
                        break;
                    case 9:
                        ((MyApplication) context.getApplicationContext()).controllamp = ((LampItem) v.getTag());
                        Intent intent9 = new Intent();
                        intent9.setClass(context, Lamp9Activity.class);
                        context.startActivity(intent9);
                        break;
                    case 10:
                        ((MyApplication) context.getApplicationContext()).controllamp = ((LampItem) v.getTag());
                        Intent intent10 = new Intent();
                        intent10.setClass(context, Lamp10Activity.class);
                        context.startActivity(intent10);
                        break;
                    case 11:
                        ((MyApplication) context.getApplicationContext()).controllamp = ((LampItem) v.getTag());
                        Intent intent11 = new Intent();
                        intent11.setClass(context, Lamp11Activity.class);
                        context.startActivity(intent11);
                        break;
                    case 12:
                        ((MyApplication) context.getApplicationContext()).controllamp = ((LampItem) v.getTag());
                        Intent intent12 = new Intent();
                        intent12.setClass(context, Lamp12Activity.class);
                        context.startActivity(intent12);
                        break;
                    case 13:
                        ((MyApplication) context.getApplicationContext()).controllamp = ((LampItem) v.getTag());
                        Intent intent13 = new Intent();
                        intent13.setClass(context, Lamp13or14Activity.class);
                        // Types 13 and 14 open the same activity; the int extra under the key
                        // "type" is the only thing that tells it which kind of lamp it got.
                        intent13.putExtra("type", 13);
                        context.startActivity(intent13);
                        break;
                    case 14:
                        ((MyApplication) context.getApplicationContext()).controllamp = ((LampItem) v.getTag());
                        Intent intent14 = new Intent();
                        intent14.setClass(context, Lamp13or14Activity.class);
                        intent14.putExtra("type", 14);
                        context.startActivity(intent14);
                        break;
                }
            }
        });

        return convertView;
    }
}
