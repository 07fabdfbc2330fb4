package com.ixvemex.model;

import android.content.Context;

import com.ixvemex.MyApplication;

/**
 * 房间项
 */
public class RoomItem {
	private int id;
	private String roomName;
	private int roomType;  //图标在arrroomicon中的下标

	/**
	 * Takes the smallest room id not yet used in myapp.arrri. The context is not kept.
	 */
	public RoomItem(Context context) {
		id = ((MyApplication) context.getApplicationContext()).getoneroomid();
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getRoomName() {
		return roomName;
	}

	public void setRoomName(String roomName) {
		this.roomName = roomName;
	}

	public int getRoomType() {
		return roomType;
	}

	public void setRoomType(int roomType) {
		this.roomType = roomType;
	}

}
