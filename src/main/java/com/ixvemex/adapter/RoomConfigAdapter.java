package com.ixvemex.adapter;

import android.content.Context;

import com.ixvemex.R;
import com.ixvemex.model.RoomItem;

import java.util.List;

/**
 * Rooms on the room settings screen: the side menu's rows in the settings layout.
 */
public class RoomConfigAdapter extends RoomItemAdapter {

	public RoomConfigAdapter(Context ctx, List<RoomItem> mData) {
		super(ctx, mData);
		layout = R.layout.adapter_roomconfig;
	}
}
