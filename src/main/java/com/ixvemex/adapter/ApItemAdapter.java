/*
 * Shows one row per string, with a name and an address taken from space-separated fields of that
 * string.
 */
package com.ixvemex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvemex.R;

import java.util.ArrayList;

public class ApItemAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private ArrayList<String> mData;
    Context context;

    public ApItemAdapter(Context c, ArrayList<String> data) {
        context = c;
        mInflater = LayoutInflater.from(c);
        mData = data;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position; only the count and the row views come from the list.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public class ViewHolder {

        public TextView name;
        public TextView ip;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        if (convertView == null) {
            holder = new ViewHolder();

            convertView = mInflater.inflate(R.layout.adapter_apitem, null);
            holder.name = (TextView) convertView.findViewById(R.id.tv_apname);
            holder.ip = (TextView) convertView.findViewById(R.id.tv_apip);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String[] fields = mData.get(position).split(" ");
        String name = "";
        String ip = "";
        // Lines with fewer than three fields, or with no dot in the second field, set no text, so
        // the row keeps whatever its views already held.
        if (fields.length >= 3) {
            String[] nameParts = fields[1].split("\\.");
            if (nameParts.length >= 2) {
                name = fields[1].split("\\.")[1];
                ip = fields[2];
                holder.ip.setText(ip);
                holder.name.setText(name);
            }
        }
        return convertView;
    }

}
