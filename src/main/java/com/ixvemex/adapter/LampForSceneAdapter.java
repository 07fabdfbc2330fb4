/*
 * Drives the lamp list of the scene editor: the constructor keeps a sorted copy of the given lamps
 * without types 3, 5 and 8, and getView fills each row with an icon, a name, a room header where
 * the room changes, and two scene buttons. Each button reads the lamp's state for the scene at
 * sceneposition (2, 1 or 0), updates it on the LampItem and sends it through ModeSendTcp. It then
 * opens a 5000 ms dialog on the EditSceneActivity and calls notifyDataSetChanged, so every row is
 * redrawn. Types 1 and 4 also get a detail arrow that stores the lamp in MyApplication.controllamp
 * before starting Lamp1Activity or Lamp4Activity.
 */
package com.ixvemex.adapter;

import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvemex.MyApplication;
import com.ixvemex.R;
import com.ixvemex.activity.EditSceneActivity;
import com.ixvemex.activity.Lamp1Activity;
import com.ixvemex.activity.Lamp4Activity;
import com.ixvemex.model.LampItem;
import com.ixvemex.util.ModeSendTcp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
Scene->Lamp ListView
**/
public class LampForSceneAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<LampItem> mData;
    /**
     * Sends the per-scene lamp settings and, from the switch button, direct lamp commands; built
     * once from the application object.
     */
    ModeSendTcp mst;
    /**
     * Editor screen that supplies handler and showdialog for the progress dialog and starts the
     * detail activities.
     */
    EditSceneActivity act;
    /**
     * Scene index passed to every getlampsence and set call, so all rows edit the same scene.
     */
    int sceneposition;

    public LampForSceneAdapter(EditSceneActivity ctx, List<LampItem> Data, int sceneposition) {
        this.act = ctx;
        this.mInflater = LayoutInflater.from(ctx);
        // A fresh list, so the filtering and sorting leave the caller's list in its order; the
        // LampItem objects are shared, and button clicks change their scene state in place.
        this.mData = new ArrayList<LampItem>();
        for (int i = 0; i < Data.size(); i++) {
            if (Data.get(i).getType() != 3 && Data.get(i).getType() != 5 && Data.get(i).getType() != 8) {
                mData.add(Data.get(i));
            }
        }
        // Natural order of LampItem; the room header check in getView compares only neighbouring
        // rows, so a room gets a single header only when this order keeps its lamps together.
        Collections.sort(mData);
        mst = new ModeSendTcp((MyApplication) ctx.getApplicationContext());
        this.sceneposition = sceneposition;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int i) {
        // Rows are reached only through mData, so item lookup returns null and every id is 0.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * Views of one row, found once on inflation and kept as the row's tag for reuse.
     */
    public class ViewHolder {
        public TextView name;
        public ImageView icon;
        public TextView sceneaddlamp;
        public TextView lamp4scene;
        public ImageView xiangxi;
        public TextView fromroom;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        final LampItem li = mData.get(position);
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.adapter_lampforscene, null);
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.icon = (ImageView) convertView.findViewById(R.id.img_icon);
            holder.sceneaddlamp = (TextView) convertView.findViewById(R.id.bt_sceneaddlamp);
            holder.lamp4scene = (TextView) convertView.findViewById(R.id.bt_lamp4scene);
            holder.xiangxi = (ImageView) convertView.findViewById(R.id.xiangxi);
            holder.xiangxi.setVisibility(View.GONE);
            holder.fromroom = (TextView) convertView.findViewById(R.id.tv_fromroom);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            // A recycled row may have shown the arrow or the header for another lamp; both are
            // only ever set VISIBLE below, so they are hidden here first.
            holder.xiangxi.setVisibility(View.GONE);
            holder.fromroom.setVisibility(View.GONE);
        }
        // Only types 1 and 4 get a detail screen. The intent carries no extras, so the lamp is
        // handed over through controllamp on the application object, set just before the activity
        // starts.
        switch (li.getType()) {
            case 1:
                holder.xiangxi.setVisibility(View.VISIBLE);
                holder.xiangxi.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ((MyApplication) act.getApplicationContext()).controllamp = li;
                        Intent intent = new Intent();
                        intent.setClass(act, Lamp1Activity.class);
                        act.startActivity(intent);

                    }
                });
                break;
            case 4:
                holder.xiangxi.setVisibility(View.VISIBLE);
                holder.xiangxi.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ((MyApplication) act.getApplicationContext()).controllamp = li;
                        Intent intent = new Intent();
                        intent.setClass(act, Lamp4Activity.class);
                        act.startActivity(intent);

                    }
                });
                break;

        }
        // The on icon is used whatever the lamp's state; the type is the index, so it has to be
        // within arrlampiconon.
        holder.icon.setImageResource(((MyApplication) act.getApplicationContext()).arrlampiconon[li.getType()]);
        holder.name.setText(li.getName());
        // Linear search of the room list for the lamp's fromroom id; the first match supplies the
        // header text.
        for (int j = 0; j < ((MyApplication) act.getApplicationContext()).arrri.size(); j++) {
            if (mData.get(position).getFromroom() == ((MyApplication) act.getApplicationContext()).arrri.get(j)
                    .getId()) {
                holder.fromroom.setText(((MyApplication) act.getApplicationContext()).arrri.get(j)
                        .getRoomName());
                break;
            }
        }
        // show the room header only on the first lamp of each room
        if (position > 0) {
            // Example: rooms [A, A, B] show headers on rows 0 and 2 only, since row 1 has the same
            // room as row 0.
            if (mData.get(position).getFromroom() != mData.get(position - 1).getFromroom())
                holder.fromroom.setVisibility(View.VISIBLE);
        } else {
            if (position == 0)
                holder.fromroom.setVisibility(View.VISIBLE);
        }
        holder.sceneaddlamp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Membership toggle: from 2 the lamp joins the scene with its current on or off
                // state (code 1 or 0); from 1 or 0 it is removed (code 2). The code sent equals
                // the state just set locally.
                if (li.getlampsence(sceneposition) == 2) {
                    if (li.isIsopen()) {
                        li.setlampsenceon(sceneposition);
                        mst.sendtcpbylampforscene(li, sceneposition, 1);
                        act.showdialog(act.handler, 5000, "设置场景", "正在设置场景");
                        Log.i("场景", "从不参与变成参与---开");
                    } else {
                        li.setlampsenceoff(sceneposition);
                        mst.sendtcpbylampforscene(li, sceneposition, 0);
                        act.showdialog(act.handler, 5000, "设置场景", "正在设置场景");
                        Log.i("场景", "从不参与变成参与---关");
                    }
                } else {
                    li.setlampsenceremove(sceneposition);
                    mst.sendtcpbylampforscene(li, sceneposition, 2);
                    act.showdialog(act.handler, 5000, "设置场景", "正在设置场景");
                    Log.i("场景", "已经参与边城不参与");
                }
                // Redraws all rows so the backgrounds chosen at the end of getView follow the new
                // state.
                notifyDataSetChanged();
                Log.i("场景", "datachange");

            }
        });

        holder.lamp4scene.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Switch button: outside the scene (2) it sends a plain command for the lamp and
                // leaves the scene state alone; inside the scene it flips 1 to 0 or 0 to 1 and
                // sends that code.
                if (li.getlampsence(sceneposition) == 2) {
                    mst.sendtcpbylamptype(li);
                    Log.i("场景", "为设置场景状态下点击开关");
                } else if (li.getlampsence(sceneposition) == 1) {
                    li.setlampsenceoff(sceneposition);
                    mst.sendtcpbylampforscene(li, sceneposition, 0);
                    act.showdialog(act.handler, 5000, "设置场景", "正在设置场景");
                    Log.i("场景", "参与状态下点击开");
                } else if (li.getlampsence(sceneposition) == 0) {
                    li.setlampsenceon(sceneposition);
                    mst.sendtcpbylampforscene(li, sceneposition, 1);
                    act.showdialog(act.handler, 5000, "设置场景", "正在设置场景");
                    Log.i("场景", "参与状态下点击关");
                }
                notifyDataSetChanged();
                Log.i("场景", "开关datachange");
            }
        });
        // Backgrounds follow the scene state: 2 uses addlikefalse and the lamp's live isIsopen for
        // the switch image, while 1 and 0 use addliketrue with the on or off image. Any other
        // value leaves a recycled row's backgrounds as they were.
        if (li.getlampsence(sceneposition) == 2) {
            holder.sceneaddlamp.setBackgroundResource(R.drawable.addlikefalse);
            if (li.isIsopen())
                holder.lamp4scene.setBackgroundResource(R.drawable.img_scene_lamp_on);
            else
                holder.lamp4scene.setBackgroundResource(R.drawable.img_scene_lamp_off);
        } else if (li.getlampsence(sceneposition) == 1) {
            holder.sceneaddlamp.setBackgroundResource(R.drawable.addliketrue);
            holder.lamp4scene.setBackgroundResource(R.drawable.img_scene_lamp_on);
        } else if (li.getlampsence(sceneposition) == 0) {
            holder.sceneaddlamp.setBackgroundResource(R.drawable.addliketrue);
            holder.lamp4scene.setBackgroundResource(R.drawable.img_scene_lamp_off);
        }

        return convertView;
    }

}
