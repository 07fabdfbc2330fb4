/*
 * Holds one alarm log entry: the device name to show, the sensor id OEMLogItemAdapter looks up for
 * the type, and the alarm time in milliseconds.
 */
package com.ixvemex.model;

/**
 * 报警日志项
 */
public class AlarmLogItem {
	private String deviceName;
	private int id;          //安防设备id
	private long alarmtime;  //报警时间（毫秒）

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public long getAlarmtime() {
		return alarmtime;
	}

	public void setAlarmtime(long alarmtime) {
		this.alarmtime = alarmtime;
	}

}
