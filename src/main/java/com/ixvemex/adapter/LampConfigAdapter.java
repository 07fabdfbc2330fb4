/*
 * Lists lamps with an icon, a name and a room label, sorting the given list in place in the
 * constructor so the caller's list is reordered too. Each row looks up its icon in arrlampiconon
 * by lamp type and its room name in arrri by the lamp's fromroom id. The room label shows only on
 * the first row and wherever the room id differs from the row before.
 */
package com.ixvemex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvemex.MyApplication;
import com.ixvemex.R;
import com.ixvemex.model.LampItem;

import java.util.Collections;
import java.util.List;

public class LampConfigAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<LampItem> mData;
    Context context;

    public LampConfigAdapter(Context c, List<LampItem> data) {
        context = c;
        mInflater = LayoutInflater.from(c);
        mData = data;
        Collections.sort(mData);
    }

    /**
     * Replaces the list as given, without sorting, and nothing here refreshes the view.
     */
    public void setmData(List<LampItem> data) {
        mData = data;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    public class ViewHolder {

        public TextView name;
        public ImageView icon;
        public TextView room;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        if (convertView == null) {
            holder = new ViewHolder();

            convertView = mInflater.inflate(R.layout.adapter_lampconfig, null);
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.icon = (ImageView) convertView.findViewById(R.id.img_icon);
            holder.room = (TextView) convertView.findViewById(R.id.tvroom);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            // Recycled rows start with the room label hidden; the rule below shows it again where
            // a new room begins.
            holder.room.setVisibility(View.GONE);
        }
        holder.icon.setImageResource(((MyApplication) context.getApplicationContext()).arrlampiconon[mData.get(position).getType()]);
        holder.name.setText(mData.get(position).getName());
        // Linear search by room id, stopping at the first match; if no id matches, the label text
        // is not set.
        for (int i = 0; i < ((MyApplication) context.getApplicationContext()).arrri.size(); i++) {
            if (mData.get(position).getFromroom() == ((MyApplication) context.getApplicationContext()).arrri.get(i).getId()) {
                holder.room.setText(((MyApplication) context.getApplicationContext()).arrri.get(i).getRoomName());
                break;
            }
        }
        // For rooms 1, 3, 3 the label shows at rows 0 and 1 and is hidden at row 2.
        if (position > 0 && mData.get(position).getFromroom() != mData.get(position - 1).getFromroom()) {
            holder.room.setVisibility(View.VISIBLE);
        } else if (position == 0) {
            holder.room.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

}
