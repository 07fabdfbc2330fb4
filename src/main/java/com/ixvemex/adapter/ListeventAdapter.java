/*
 * Shows a list of events without click handling: the key array sets the row order, and each key is
 * an id looked up in the map for its value string. Ids above 240 are scenes and take their icon
 * and name from MyApplication.arrsi. Other ids are lamps found with findlampbyid, labelled "关闭"
 * when the value is "0c", "0e" or "0a" and "开启" otherwise. setdata swaps key and map, and clear
 * empties the map in place.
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
import com.ixvemex.util.ModeSendTcp;

import java.util.HashMap;

/**

    Show events in a List
**/

public class ListeventAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private HashMap<Integer, String> map;
    /**
     * Row order; entries are Integer ids and position i reads key[i], so the array must hold at
     * least as many entries as the map.
     */
    private Object[] key;

    Context ctx;
    MyApplication myapp;
    ModeSendTcp mst;

    public ListeventAdapter(Context ctx, Object[] key, HashMap<Integer, String> map) {
        this.ctx = ctx;
        myapp = (MyApplication) ctx.getApplicationContext();
        this.mInflater = LayoutInflater.from(ctx);
        this.map = map;
        this.key = key;
    }

    @Override
    public int getCount() {
        // Counts map entries, not key entries; the two have to match for every row to have a key.
        return map.size();

    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    public class ViewHolder {
        public TextView name;
        public TextView type;
        public ImageView icon;

    }

    @Override
    public boolean isEnabled(int position) {
        // Every row is disabled, so no row can be clicked or selected.
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        LampItem lamp;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.adapter_showevent, null);
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.icon = (ImageView) convertView.findViewById(R.id.img_icon);
            holder.type = (TextView) convertView.findViewById(R.id.tv_type);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            // Blanked so that a row whose id matches nothing does not show the previous row's
            // name, icon or type text.
            holder.name.setText("");
            holder.icon.setImageDrawable(null);
            holder.type.setText("");
        }
        // The cast needs Integer entries in key; the id is then unboxed for the comparisons below.
        Integer id = (Integer) key[position];
        String val = map.get(id);
        // ids 241..246 stand for the scenes 0..5
        if (id > 240 && myapp.arrsi.size() > 0) {
            // Id 241 + i reads arrsi index i, e.g. 243 uses the third scene; the guard checks only
            // that arrsi is not empty, so arrsi needs at least id − 240 entries. Ids above 246
            // match no case and leave the row blank.
            switch (id) {
                case 241:
                    holder.icon.setImageResource(myapp.arrsceneicon[myapp.arrsi.get(0).getImgposition()]);
                    holder.name.setText(myapp.arrsi.get(0).getSname());
                    holder.type.setText("开启");
                    break;
                case 242:
                    holder.icon.setImageResource(myapp.arrsceneicon[myapp.arrsi.get(1).getImgposition()]);
                    holder.name.setText(myapp.arrsi.get(1).getSname());
                    holder.type.setText("开启");
                    break;
                case 243:
                    holder.icon.setImageResource(myapp.arrsceneicon[myapp.arrsi.get(2).getImgposition()]);
                    holder.name.setText(myapp.arrsi.get(2).getSname());
                    holder.type.setText("开启");
                    break;
                case 244:
                    holder.icon.setImageResource(myapp.arrsceneicon[myapp.arrsi.get(3).getImgposition()]);
                    holder.name.setText(myapp.arrsi.get(3).getSname());
                    holder.type.setText("开启");
                    break;
                case 245:
                    holder.icon.setImageResource(myapp.arrsceneicon[myapp.arrsi.get(4).getImgposition()]);
                    holder.name.setText(myapp.arrsi.get(4).getSname());
                    holder.type.setText("开启");
                    break;
                case 246:
                    holder.icon.setImageResource(myapp.arrsceneicon[myapp.arrsi.get(5).getImgposition()]);
                    holder.name.setText(myapp.arrsi.get(5).getSname());
                    holder.type.setText("开启");
                    break;

            }
        } else {

            // An id with no lamp leaves the row blank, because of the reset above.
            if ((lamp = myapp.findlampbyid(id)) != null) {
                holder.icon.setImageResource(myapp.arrlampiconon[lamp.getType()]);
                holder.name.setText(lamp.getName());
                // Example: value "0e" shows "关闭", while any other string, such as "01", shows
                // "开启".
                if (val.equals("0c") || val.equals("0e") || val.equals("0a")) {
                    holder.type.setText("关闭");
                } else
                    holder.type.setText("开启");
            }

        }

        return convertView;
    }

    /**
     * Replaces both references; the list redraws from them after notifyDataSetChanged.
     */
    public void setdata(Object[] key, HashMap<Integer, String> map) {
        this.key = key;
        this.map = map;
    }

    public void clear() {
        // Empties the very map object that was passed in, so the caller's map is cleared too; key
        // is left as is.
        if (map != null)
            map.clear();
    }
}
