/*
 * Holds one security sensor's settings as read and edited by the screens and adapters. A new item
 * gets its id from MyApplication when it is constructed, and every other field keeps its default
 * until set. toString writes every field except the two cache flags, one labelled line each.
 */
package com.ixvemex.model;

import android.content.Context;

import com.ixvemex.MyApplication;

/**
 * 安防设备项
 */
public class SecurityItem {
	private int id;
	private String str_id;       //学习到的编码，6位十六进制，"000000"为未学习
	private int device_type;     //类型码0xE7~0xEE
	private String device_name;
	private int if_set;          //1触发报警，0不报警
	private int from_room;
	private int event_num;       //关联的事件id，0为无
	/**
	 * Starts true, so a new sensor logs alarms until this is set false; the other fields start at
	 * 0, null or false.
	 */
	private boolean if_log = true; //是否记录并推送报警
	private boolean cache_check1;
	private boolean cache_check2;

	/**
	 * Takes the smallest free sensor id. The context is not kept.
	 */
	public SecurityItem(Context context) {
		id = ((MyApplication) context.getApplicationContext()).getoneid_forsecurity("", 0);
	}

	public String toString() {
		return "安防id=" + id + "\n" + "编码=" + str_id + "\n" + "类型=" + device_type + "\n" + "名字=" + device_name + "\n"
				+ "报警=" + if_set + "\n" + "房间=" + from_room + "\n" + "事件=" + event_num + "\n" + "推送=" + if_log + "\n";
	}

	/**
	 * "error" once the id is past 240, like LampItem: no free id was left.
	 */
	public String getError() {
		// Example: id 240 gives an empty string, id 241 gives "error".
		if (id > 240) {
			return "error";
		}
		return "";
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getStr_id() {
		return str_id;
	}

	public void setStr_id(String str_id) {
		this.str_id = str_id;
	}

	public int getDevice_type() {
		return device_type;
	}

	/**
	 * OEMLogItemAdapter and SecurityItemAdapter index their arrays with device_type - 231, so 0xE7
	 * maps to 0 and 0xEE to 7.
	 */
	public void setDevice_type(int device_type) {
		this.device_type = device_type;
	}

	public String getDevice_name() {
		return device_name;
	}

	public void setDevice_name(String device_name) {
		this.device_name = device_name;
	}

	public int getIf_set() {
		return if_set;
	}

	public void setIf_set(int if_set) {
		this.if_set = if_set;
	}

	public int getFrom_room() {
		return from_room;
	}

	public void setFrom_room(int from_room) {
		this.from_room = from_room;
	}

	public int getEvent_num() {
		return event_num;
	}

	public void setEvent_num(int event_num) {
		this.event_num = event_num;
	}

	public boolean getIf_log() {
		return if_log;
	}

	public void setIf_log(boolean if_log) {
		this.if_log = if_log;
	}

	public boolean isCache_check1() {
		return cache_check1;
	}

	public void setCache_check1(boolean cache_check1) {
		this.cache_check1 = cache_check1;
	}

	public boolean isCache_check2() {
		return cache_check2;
	}

	public void setCache_check2(boolean cache_check2) {
		this.cache_check2 = cache_check2;
	}

}
