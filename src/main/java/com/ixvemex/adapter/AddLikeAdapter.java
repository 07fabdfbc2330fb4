/*
 * Lists lamps with an icon, a name, a liked or not-liked marker and a room header. The constructor
 * sorts the given list in place with Collections.sort, so the caller's list is reordered too;
 * setmData swaps in a list without sorting it. Each row looks up its room name in the
 * application's arrri list and its icon in arrlampiconon by lamp type. A header shows only on the
 * first row and wherever the room id changes from the row before.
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

public class AddLikeAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<LampItem> mData;
    Context context;

    public AddLikeAdapter(Context c, List<LampItem> data) {
        context = c;
        mInflater = LayoutInflater.from(c);
        mData = data;
        // Sorts in place by LampItem's natural order. The header rule in getView groups rows only
        // when items of the same room end up next to each other.
        Collections.sort(mData);
    }

    /**
     * The new list is used in the order given, and nothing here refreshes the view.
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
        public ImageView icon, iv_iflike;
        public TextView fromroom;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        if (convertView == null) {
            holder = new ViewHolder();

            convertView = mInflater.inflate(R.layout.adapter_addlike, null);
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.icon = (ImageView) convertView.findViewById(R.id.img_icon);
            holder.iv_iflike = (ImageView) convertView.findViewById(R.id.imageViewiflike);
            holder.fromroom = (TextView) convertView.findViewById(R.id.tv_fromroom);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            // A recycled row starts with its header hidden and blank, so only the rows chosen below
            // show one, and only with their own room's name.
            holder.fromroom.setVisibility(View.GONE);
            holder.fromroom.setText("");
        }
        if (mData.get(position).isLike()) {
            holder.iv_iflike.setImageResource(R.drawable.addliketrue);
        } else {
            holder.iv_iflike.setImageResource(R.drawable.addlikefalse);
        }
        // Finds the room name by id. If no id matches, the header stays blank.
        for (int i = 0; i < ((MyApplication) context.getApplicationContext()).arrri.size(); i++) {
            if (mData.get(position).getFromroom() == ((MyApplication) context.getApplicationContext()).arrri.get(i).getId()) {
                holder.fromroom.setText(((MyApplication) context.getApplicationContext()).arrri.get(i).getRoomName());
                break;
            }
        }
        // Header rule example: for rooms 2, 2, 5 the header shows at rows 0 and 2 and stays hidden
        // at row 1.
        if (position > 0 && mData.get(position).getFromroom() != mData.get(position - 1).getFromroom()) {
            holder.fromroom.setVisibility(View.VISIBLE);
        } else if (position == 0) {
            holder.fromroom.setVisibility(View.VISIBLE);
        }
        // The lamp type is used directly as an index into arrlampiconon, so it has to lie within
        // that array.
        holder.icon.setImageResource(((MyApplication) context.getApplicationContext()).arrlampiconon[mData.get(position).getType()]);
        holder.name.setText(mData.get(position).getName());
        return convertView;
    }

}
