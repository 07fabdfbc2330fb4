/*
 * Converts the app's model lists and objects to and from JSON, using one Gson instance per
 * JSOBJUtil. Each list reader passes a TypeToken so Gson builds elements of the model class rather
 * than generic maps. On a parse error each reader prints the stack trace and returns null, except
 * the security reader, which returns an empty list. Writers use Gson's default serialization.
 */
package com.ixvemex.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixvemex.model.AlarmLogItem;
import com.ixvemex.model.EventItem;
import com.ixvemex.model.LampItem;
import com.ixvemex.model.OnekeysafeItem;
import com.ixvemex.model.RoomItem;
import com.ixvemex.model.SavedgwInfo;
import com.ixvemex.model.SceneItem;
import com.ixvemex.model.SecurityItem;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

public class JSOBJUtil {
	/**
	 * This Gson is not shared across instances, and DataSPUtil creates a new JSOBJUtil, and so a
	 * new Gson, on every call.
	 */
	Gson gson = new Gson();
	
	public  ArrayList<EventItem> evjsonarr2objarr(String strarr){
		ArrayList<EventItem> newt = null;
		try{
			// The anonymous subclass keeps the generic element type that erasure would drop, so
			// Gson knows to build EventItem objects.
			Type t = new TypeToken<ArrayList<EventItem>>(){}.getType(); 
			newt = gson.fromJson(strarr, t);  
		}catch(Exception e){
			e.printStackTrace();

		}
		return newt;
	}
	
	public  ArrayList<OnekeysafeItem> oijsonarr2objarr(String strarr){
		ArrayList<OnekeysafeItem> newt = null;
		try{
			Type t = new TypeToken<ArrayList<OnekeysafeItem>>(){}.getType(); 
			newt = gson.fromJson(strarr, t);  
		}catch(Exception e){
			e.printStackTrace();

		}
		return newt;
	}
	
	public  LinkedList<AlarmLogItem> LogItemjsonarr2objarr(String strarr){
		LinkedList<AlarmLogItem> newt = null;
		try{
			// This reader returns a LinkedList, matching the type DataSPUtil uses for alarm logs.
			Type t = new TypeToken<LinkedList<AlarmLogItem>>(){}.getType(); 
			newt = gson.fromJson(strarr, t);  
		}catch(Exception e){
			e.printStackTrace();

		}
		return newt;
	}
	
	public  ArrayList<SecurityItem> sejsonarr2objarr(String strarr){
		ArrayList<SecurityItem> newt = null;
		try{
			Type t = new TypeToken<ArrayList<SecurityItem>>(){}.getType(); 
			newt = gson.fromJson(strarr, t);  
		}catch(Exception e){
			e.printStackTrace();
			// newt is always null inside this catch, because the assignment itself is what threw,
			// so any parse error gives an empty list.
			if (newt==null) {
				newt = new ArrayList<SecurityItem>(); 
			}
		}
		return newt;
	}	
	
	public  ArrayList<LampItem> lijsonarr2objarr(String strarr){
		ArrayList<LampItem> newt = null;
		try{
			Type t = new TypeToken<ArrayList<LampItem>> (){}.getType();
			newt = gson.fromJson(strarr, t);  
		}catch(Exception e){
			e.printStackTrace();
		}
		return newt;
	}
	
	public  ArrayList<SavedgwInfo> savedgwinfojsonarr2objarr(String strarr){
		ArrayList<SavedgwInfo> newt = null;
		try{
			Type t = new TypeToken<ArrayList<SavedgwInfo>> (){}.getType();
			newt = gson.fromJson(strarr, t);  
		}catch(Exception e){
			e.printStackTrace();
		}
		return newt;
	}
	
	public  ArrayList<RoomItem> rijsonarr2objarr(String strarr){
		ArrayList<RoomItem> newt = null;
		try{
			Type t = new TypeToken<ArrayList<RoomItem>> (){}.getType();
			newt = gson.fromJson(strarr, t);  
		}catch(Exception e){
			e.printStackTrace();
		}
		return newt;
	}
	
	public  ArrayList<SceneItem> sijsonarr2objarr(String strarr){
		ArrayList<SceneItem> newt = null;
		try{
			Type t = new TypeToken<ArrayList<SceneItem>> (){}.getType();
			newt = gson.fromJson(strarr, t);  
		}catch(Exception e){
			e.printStackTrace();
		}
		return newt;
	}
	

	
	//JAVABEAN对象转化为JSON字串
	public String obj2jsonstr(Object obj){
		return gson.toJson(obj);
	}
	
	public JSONObject obj2jsonobj(Object obj){
		JSONObject newobj = null;
		try{
			// The object round-trips through JSON text, so only objects that serialize to a JSON
			// object work. A list gives array text, JSONObject then throws JSONException, and null
			// is returned.
			newobj = new JSONObject(gson.toJson(obj));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return newobj;
	}

	//JSON字串转化为JAVABEAN对象，失败时返回null
	public <T> T json2obj(String json,Class<T> t){
		T newt = null;
		try{
			// The class needs an accessible no-argument constructor; if instantiation throws, the
			// catch returns null even for valid JSON. The created instance is discarded.
			t.newInstance();
			newt = gson.fromJson(json, t);
		}catch(Exception e){
			e.printStackTrace();
			newt = null;
		}
		return newt;
	}	
	
}
