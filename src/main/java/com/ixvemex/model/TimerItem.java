/*
 * Holds one timer record: id, weekday setting, loop mode, enable flag, trigger time, data length
 * and data string. The full constructor sets all of them at once, and EditData changes four of
 * them. compareTo orders timers by ascending id.
 */
package com.ixvemex.model;

/**
 * 定时器项
 */
public class TimerItem implements Comparable<TimerItem> {
	short id;      //定时器的id
	int week;      //定时器的星期设置
	int loop;      //开关方式
	int ifopen;    //每一个定时器的使能状态
	int time;      //定时器的触发时间
	short  data_len;//定时器数据的长度
	String data;
	public short getId() {
		return id;
	}
	public void setId(short id) {
		this.id = id;
	}
	public int getWeek() {
		return week;
	}
	public void setWeek(int week) {
		this.week = week;
	}
	public int getLoop() {
		return loop;
	}
	public void setLoop(int loop) {
		this.loop = loop;
	}
	public int getIfopen() {
		return ifopen;
	}
	public void setIfopen(int ifopen) {
		this.ifopen = ifopen;
	}
	public int getTime() {
		return time;
	}
	public void setTime(int time) {
		this.time = time;
	}
	public short getData_len() {
		return data_len;
	}
	public void setData_len(short data_len) {
		this.data_len = data_len;
	}
	public String getData() {
		return data;
	}
	public void setData(String data) {
		this.data = data;
	}
	public String toString(){
		return "id="+id+",week="+week+",loop="+loop+",ifopen="+ifopen+",time="+time+",datalen="+data_len+",data="+data;
	}
	@Override
	public int compareTo(TimerItem another) {
		
		// Both ids are shorts widened to int, so the difference cannot overflow.
		return this.id-another.getId();
	}
	public TimerItem( short id, int week, int loop, int ifopen, int time,
			short data_len, String data) {
		super();
		this.id = id;
		this.week = week;
		this.loop = loop;
		this.ifopen = ifopen;
		this.time = time;
		this.data_len = data_len;
		this.data = data;
	}
	/**
	 * Leaves every field at its default: zero for numbers and null for data.
	 */
	public TimerItem(){
		
	}
	/**
	 * Leaves id, data_len and data unchanged. data_len is never recomputed from data here.
	 */
	public void EditData(int week, int loop, int ifopen, int time) {
		this.week = week;
		this.loop = loop;
		this.ifopen = ifopen;
		this.time = time;
	}
	
	
}
