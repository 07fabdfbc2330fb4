/*
 * Saves and loads event, one-key-safe, security, lamp, scene, room and alarm-log lists, each as
 * one JSON string under its own preference key, using JSOBJUtil to convert. Every list type has a
 * setter that serializes and commits the whole list, and a getter that reads the string back or
 * gives an empty list when nothing is stored. The key is built at every call from the
 * controller_id the application object holds at that moment, so lists written under one id are not
 * seen after it changes. Alarm logs are keyed by the wgid argument instead. The scene and room
 * getters write a default list back on their first read.
 */
package com.ixvemex.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixvemex.MyApplication;
import com.ixvemex.model.AlarmLogItem;
import com.ixvemex.model.EventItem;
import com.ixvemex.model.LampItem;
import com.ixvemex.model.OnekeysafeItem;
import com.ixvemex.model.RoomItem;
import com.ixvemex.model.SceneItem;
import com.ixvemex.model.SecurityItem;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Stores model lists as JSON strings in the "IXVEMEX" preferences file. Most keys get the current
 * controller_id appended, so each controller keeps its own lists. With no id, the bare key is
 * used.
 */
public class DataSPUtil {
	/**
	 * Every instance of this class reads and writes this one preferences file.
	 */
	private final String SHAREDPREFERENCES_NAME = "IXVEMEX"; 
	/**
	 * Same value as Context.MODE_PRIVATE, so the file is readable only by this app.
	 */
	private final int MODE_PRIVATE = 0;
	private SharedPreferences preferences;
	private Context mcontext;
	private MyApplication myapp;
	/**
	 * Key prefixes: the controller id, or for logs the wgid, is appended to each. For example,
	 * eventlistspname plus id A1 gives the key eventlistspnameA1.
	 */
	private final String eventlistspname="eventlistspname";
	private final String onekeysafelistspname="onekeysafelistspname";
	private final String securitylistspname="securitylistspname";
	private final String Loglistspname="Loglistspname";
	private final String listlispname="listlispname";
	private final String listsispname="listsispname";
	private final String listrispname="listrispname";
	
	/**
	 * The application context is cast to MyApplication, so construction throws ClassCastException
	 * unless the app's Application class is MyApplication.
	 */
	public DataSPUtil(Context context){
		this.mcontext=context;
		this.preferences = context.getSharedPreferences(this.SHAREDPREFERENCES_NAME, this.MODE_PRIVATE);
		this.myapp = (MyApplication)context.getApplicationContext();
	}
	
	//获在SharedPreference中取M-List 的Json字串 
	public String getModelListFromSP(String ModelName){
		// A missing key yields the empty string, and every getter below treats that as nothing
		// stored.
		return this.preferences.getString(ModelName, "");  
	}
	
	//设置M-List 的JSon字串 到 SharedPreference中
	public void setModelListFromSP(String ModelName,String Modelvalue){
		// commit writes synchronously on the calling thread. Its boolean result is ignored here,
		// so a failed write is not reported to the caller.
		SharedPreferences.Editor editor = this.preferences.edit();
		editor.putString(ModelName, Modelvalue);  
		editor.commit();
	}
	
	//设置M-List 的JSon字串 到 SharedPreference中
	public void setarreventfronsp(ArrayList<EventItem> arrev) {
		String spname="";
  		// The id is read at call time, so a setter and its getter must run under the same
  		// controller_id to reach the same list. A null id means the bare prefix is used.
  		if (myapp.controller_id!=null) {
  			spname=eventlistspname+myapp.controller_id;
  		}else {
  			spname=eventlistspname;
		}
  		
  		JSOBJUtil ju = new JSOBJUtil();
  		// The new JSON replaces whatever was stored under the key, so callers must pass the
  		// complete list, not only changed items.
  		setModelListFromSP(spname, ju.obj2jsonstr(arrev));
		
	}
	
	//在SharedPreference中取M-List 的Json字串 
	public ArrayList<EventItem> getarreventfromsp() {
		String spname="";
  		if (myapp.controller_id!=null) {
  			spname=eventlistspname+myapp.controller_id;
  		}else {
  			spname=eventlistspname;
		}
  		
		String strlistev = getModelListFromSP(spname);
		ArrayList<EventItem> arrev;
		// An empty string means no list has been saved yet. Otherwise the parsed result is
		// returned as it comes, and evjsonarr2objarr gives null when Gson throws, so callers may
		// receive null here.
		if (strlistev.length() == 0) {
			arrev = new ArrayList<EventItem>();
		} else {
			JSOBJUtil ju = new JSOBJUtil();
			arrev = ju.evjsonarr2objarr(strlistev);
		}
		return arrev;
	}
	
	//设置M-List 的JSon字串 到 SharedPreference中
	public void setarronekeysafefronsp(ArrayList<OnekeysafeItem> arroi) {
		String spname="";
  		if (myapp.controller_id!=null) {
  			spname=onekeysafelistspname+myapp.controller_id;
  		}else {
  			spname=onekeysafelistspname;
		}
  		
  		JSOBJUtil ju = new JSOBJUtil();
  		setModelListFromSP(spname, ju.obj2jsonstr(arroi));
		
	}
	
	//在SharedPreference中取M-List 的Json字串 
	public ArrayList<OnekeysafeItem> getarronekeysafefromsp() {
		String spname="";
  		if (myapp.controller_id!=null) {
  			spname=onekeysafelistspname+myapp.controller_id;
  		}else {
  			spname=onekeysafelistspname;
		}
  		
		String strlistoi = getModelListFromSP(spname);
		ArrayList<OnekeysafeItem> arroi;
		if (strlistoi.length() == 0 || strlistoi.equals("")) {
			arroi = new ArrayList<OnekeysafeItem>();
		} else {
			JSOBJUtil ju = new JSOBJUtil();
			arroi = ju.oijsonarr2objarr(strlistoi);
		}
		return arroi;
	}
	
	//设置M-List 的JSon字串 到 SharedPreference中
	public void setarrsefronsp(ArrayList<SecurityItem> arrse) {
		String spname="";
  		
  		if (myapp.controller_id!=null) {
  			spname=securitylistspname+myapp.controller_id;
  		}else {
  			spname=securitylistspname;
		}
  		
  		JSOBJUtil ju = new JSOBJUtil();
  		setModelListFromSP(spname, ju.obj2jsonstr(arrse));
		
	}
	
	//在SharedPreference中取M-List 的Json字串 
	public ArrayList<SecurityItem> getarrsefromsp() {
		String spname="";
  		
  		if (myapp.controller_id!=null) {
  			spname=securitylistspname+myapp.controller_id;
  		}else {
  			spname=securitylistspname;
		}
		String strlistse = getModelListFromSP(spname);
		ArrayList<SecurityItem> arrse;
		if (strlistse.length() == 0) {
			arrse = new ArrayList<SecurityItem>();
		} else {
			JSOBJUtil ju = new JSOBJUtil();
			// sejsonarr2objarr falls back to an empty list on a parse error, so this getter
			// returns a list even when the stored text cannot be parsed.
			arrse = ju.sejsonarr2objarr(strlistse);
		}
		return arrse;
	}	
	
	//设置M-List 的JSon字串 到 SharedPreference中
	public void setarrLogfronsp(LinkedList<AlarmLogItem> arrlog,String wgid) {

  		JSOBJUtil ju = new JSOBJUtil();
  		// Unlike the other lists, this key ignores controller_id and uses the wgid argument. A
  		// null wgid is concatenated as the text null.
  		setModelListFromSP(Loglistspname+wgid, ju.obj2jsonstr(arrlog));
		
	}
	
	//在SharedPreference中取M-List 的Json字串 
	public LinkedList<AlarmLogItem> getarrLogfromsp(String wgid) {

		String strlistlog = getModelListFromSP(Loglistspname+wgid);
		LinkedList<AlarmLogItem> arrlog;
		if (strlistlog.length() == 0) {
			arrlog = new LinkedList<AlarmLogItem>();
		} else {
			JSOBJUtil ju = new JSOBJUtil();
			arrlog = ju.LogItemjsonarr2objarr(strlistlog);
		}
		return arrlog;
	}	
	
	//在SharedPreference中取M-List 的Json字串 
	public ArrayList<LampItem> getarrlifromsp() {
		String spname="";
  		
  		if (myapp.controller_id!=null) {
  			spname=listlispname+myapp.controller_id;
  		}else {
  			spname=listlispname;
		}
		String strlistli = getModelListFromSP(spname);
		ArrayList<LampItem> arrli;
		if (strlistli.length() == 0) {
			arrli = new ArrayList<LampItem>();
		} else {
			JSOBJUtil ju = new JSOBJUtil();
			arrli = ju.lijsonarr2objarr(strlistli);
		}
		return arrli;
	}	
	
	//设置M-List 的JSon字串 到 SharedPreference中
	public void setarrlifronsp(ArrayList<LampItem> arrli) {
		String spname="";
  		if (myapp.controller_id!=null) {
  			spname=listlispname+myapp.controller_id;
  		}else {
  			spname=listlispname;
		}
  		
  		JSOBJUtil ju = new JSOBJUtil();
  		setModelListFromSP(spname, ju.obj2jsonstr(arrli));
		
	}
	
	//在SharedPreference中取M-List 的Json字串 
	public ArrayList<SceneItem> getarrsifromsp() {
		String spname="";
  		
  		if (myapp.controller_id!=null) {
  			spname=listsispname+myapp.controller_id;
  		}else {
  			spname=listsispname;
		}
		String strlistsi = getModelListFromSP(spname);
		ArrayList<SceneItem> arrsi;
		if (strlistsi.length() == 0||strlistsi.equals("")) {
			arrsi = new ArrayList<SceneItem>();
			// Seeds one scene for each entry of myapp.arrscenename, with sid and image position
			// both set to the index. For example, three names give sids 0, 1 and 2, named in array
			// order.
			for (int i = 0; i < myapp.arrscenename.length; i++) {
				SceneItem si=new SceneItem();
				si.setSid(i);
				si.setImgposition(i);
				si.setSname(myapp.arrscenename[i]);
				arrsi.add(si);
			}
			// Writes the defaults back at once, so later reads take the parse branch instead of
			// rebuilding the list from arrscenename.
			setarrsifronsp(arrsi);
		} else {
			JSOBJUtil ju = new JSOBJUtil();
			arrsi = ju.sijsonarr2objarr(strlistsi);
		}
		return arrsi;
	}	
	
	//设置M-List 的JSon字串 到 SharedPreference中
	public void setarrsifronsp(ArrayList<SceneItem> arrsi) {
		String spname="";
  		
  		if (myapp.controller_id!=null) {
  			spname=listsispname+myapp.controller_id;
  		}else {
  			spname=listsispname;
		}
  		
  		JSOBJUtil ju = new JSOBJUtil();
  		setModelListFromSP(spname, ju.obj2jsonstr(arrsi));
		
	}
	
	//在SharedPreference中取M-List 的Json字串 
	public ArrayList<RoomItem> getarrrifromsp() {
		String spname="";
  		
  		if (myapp.controller_id!=null) {
  			spname=listrispname+myapp.controller_id;
  		}else {
  			spname=listrispname;
		}
		String strlistri = getModelListFromSP(spname);
		ArrayList<RoomItem> arrri;
		if (strlistri.length() == 0) {
			arrri = new ArrayList<RoomItem>();
			// Stores the empty list as the text [] so the key exists. Later reads then take the
			// parse branch, and Gson turns [] into an empty list.
			setarrrifronsp(arrri);
		} else {
			JSOBJUtil ju = new JSOBJUtil();
			arrri = ju.rijsonarr2objarr(strlistri);
		}
		return arrri;
	}	
	
	//设置M-List 的JSon字串 到 SharedPreference中
	public void setarrrifronsp(ArrayList<RoomItem> arrri) {
		String spname="";
  		
  		if (myapp.controller_id!=null) {
  			spname=listrispname+myapp.controller_id;
  		}else {
  			spname=listrispname;
		}
  		
  		JSOBJUtil ju = new JSOBJUtil();
  		setModelListFromSP(spname, ju.obj2jsonstr(arrri));
		
	}
	
	
}
