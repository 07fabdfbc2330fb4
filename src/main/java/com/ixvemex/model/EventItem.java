/*
 * Holds an event's id, name, raw hex data, a cached copy of that data and a map parsed from it.
 * setData does not refresh the map: callers pass the string to setdatamap, and getDatacount and
 * getdatamap then read the parsed entries.
 */
package com.ixvemex.model;

import android.content.Context;

import com.ixvemex.MyApplication;

import java.util.HashMap;

public class EventItem {
	private int id;
	private String name;
	private String data;
	private String cache_data;  //更改时原数据的缓存
	private HashMap<Integer, String> datamap;
	public EventItem(Context context){
		// The cast fails unless the application object is a MyApplication.
		id = ((MyApplication)context.getApplicationContext()).getoneid_forenentitem("", 0);
	}
	public String toString(){
		return "事件id=" + id + "\n" + "事件名字=" + name + "\n" + "事件数据="+ data + "\n";
	}
	public String getCache_data() {
		return cache_data;
	}
	public void setCache_data(String cache_data) {
		this.cache_data = cache_data;
	}

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getData() {
		return data;
	}
	public void setData(String data) {
		this.data = data;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getDatacount() {
		if(datamap != null){
			return datamap.size();
		}else{
			return getdatamap().size();
		}
		
	}
	/**
	 * Example: "01A0FF0002" yields key 1 → "A0", "FF00" is skipped and the trailing "02" is
	 * dropped. Input under four characters keeps the old map, and a later duplicate key overwrites
	 * the earlier one.
	 */
	public void setdatamap( String data) {
		if((data == null) || (data.length() == 0) || data.equals("")){
			return;
		}
		
		HashMap<Integer, String> datamap = new HashMap<Integer, String>();
		
		// 每4个十六进制字符为一项：前2位为键，后2位为值
		for(int i = 0; i < (data.length()/4); i++){
			String one_item = data.substring(i*4, i*4+4);
			if(Integer.parseInt(one_item.substring(0, 2),  16) != 255){   //跳过键为 FF 的项
				datamap.put(Integer.parseInt(one_item.substring(0, 2),  16), one_item.substring(2, 4));
			}
			
			this.datamap = datamap;
		}
		
	}
	public HashMap<Integer, String> getdatamap() {
		if(datamap == null){   //如果为空   就新建一个
			// This new map is not stored, so entries put into it are lost.
			return new HashMap<Integer, String>();
		}else{         //如果有数据
			return datamap;
		}
		
	}
	
	
	
}
