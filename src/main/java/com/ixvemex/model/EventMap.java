/*
 * Plain key/value holder for one event entry; key starts at 0 and value at null until set.
 */
package com.ixvemex.model;

/**
 * 事件数据中的一项：设备id与两位十六进制的值
 */
public class EventMap {
	private int key;
	private String value;

	public int getKey() {
		return key;
	}

	public void setKey(int key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
