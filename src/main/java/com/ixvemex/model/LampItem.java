/*
 * Holds one lamp entry: its room, name, flags, a five-slot scene table, and check states with
 * cached copies. The constructor takes an id from the application. setType asks again, picks a
 * lamptype and, for some types, asks for a separate id range. strid holds the id as text or
 * "error". compareTo orders items by ascending fromroom.
 */
package com.ixvemex.model;

import android.content.Context;

import com.ixvemex.MyApplication;

public class LampItem implements Comparable<LampItem>{

	int id;

	int fromroom;



	/*灯光场景信息*/

	int[] lampscene = {2,2,2,2,2};



	public int remoter_id;

	public int getRemoter_id() {
		return remoter_id;
	}

	public void setRemoter_id(int remoter_id) {
		this.remoter_id = remoter_id;
	}

	public int getLightType() {
		return lightType;
	}

	public void setLightType(int lightType) {
		this.lightType = lightType;
	}

	public int lightType;

	public String getStrid() {
		return strid;
	}

	public void setStrid(String strid) {
		this.strid = strid;
	}

	public int getLamptype() {
		return lamptype;
	}

	public void setLamptype(int lamptype) {
		this.lamptype = lamptype;
	}

	String strid="";

	public int getId() {
		return id;
	}

	String name;
	boolean isLike = false;
	boolean isopen = false;
	int type;

	public boolean isIsopen() {
		return isopen;
	}

	public void setIsopen(boolean isopen) {
		this.isopen = isopen;
	}

	int lamptype;


	public int getFromroom() {
		return fromroom;
	}

	public void setFromroom(int fromroom) {
		this.fromroom = fromroom;
	}



	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isLike() {
		return isLike;
	}

	public void setLike(boolean isLike) {
		this.isLike = isLike;
	}

	public int getType() {
		return type;
	}

	/**
	 * Replaces the constructor's id with a new one from getoneid. If it is above 240, strid
	 * becomes "error" and lamptype is left untouched whatever the type. Types 5, 3 and 8 request
	 * another id with second argument 250, 240 or 260, and fail above 256, 246 or 266. For
	 * example, type 3 returning 247 gives lamptype 2 and strid "error". Unlisted types keep the
	 * old lamptype.
	 */
	public void setType(Context mcontext, int type) {
		this.type = type;
		this.id=((MyApplication)mcontext.getApplicationContext()).getoneid("", 0);
		if(id>240){
			strid="error";
		}else{
			strid=""+id;
			switch (type) {
			case 0:
				lamptype = 2;
				break;
			case 2:
				lamptype = 0;
				break;
			case 5:
				lamptype = 2;
				id = ((MyApplication)mcontext.getApplicationContext()).getoneid("", 250);
				if(id>256){
					strid="error";
				}else{
					strid=""+id;
				}
				break;
			case 3:
				lamptype = 2;
				id = ((MyApplication)mcontext.getApplicationContext()).getoneid("", 240);
				if(id>246){
					strid="error";
				}else{
					strid=""+id;
				}
				break;
			case 8:
				lamptype = 2;
				id = ((MyApplication)mcontext.getApplicationContext()).getoneid("", 260);
				if(id>266){
					strid="error";
				}else{
					strid=""+id;
				}
				break;
			case 1:
				lamptype = 0;
				break;
			case 4:
				lamptype = 0;
				break;
			case 9:
			case 10:
				lamptype = 3;
				break;
			case 7:
			case 11:
				lamptype = 1;
				break;
			case 6:
			case 12:
				lamptype = 1;
				break;
			case 13:
			case 14:
				lamptype = 3;
				break;

			}
		}


	}



	public LampItem(Context mcontext) {

		this.id=((MyApplication)mcontext.getApplicationContext()).getoneid("", 0);

	}
	public int getlampsence(int sceneposition){
		return lampscene[sceneposition];
	}

	public void setlampsenceoff(int sceneposition){
		lampscene[sceneposition] = 0;
	}

	public void setlampsenceon(int sceneposition){
		lampscene[sceneposition] = 1;
	}

	public void setlampsenceremove(int sceneposition){
		lampscene[sceneposition] = 2;
	}
	/**
	 * Keeps the caller's array itself, so later changes to it show here. Indexes past its length
	 * throw in the getter and setters.
	 */
	public void setlapmsenceAll(int[] lampscene){
		this.lampscene = lampscene;
	}

	@Override
	public int compareTo(LampItem another) {
		// The subtraction gives ascending room order, and ties return 0.
		return this.fromroom - another.getFromroom();
	}

	private boolean cache_check1;

	private boolean cache_check2;

	private boolean check1;

	private boolean check2;

	public int delaytime;//窗帘的全开到全关的转动时间
	public String delaytype="";//窗帘运动开关的方向
	public long stoptime;//窗帘运动结束时间
	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	private int value;

	public boolean isCheck1() {
		return check1;
	}

	public void setCheck1(boolean check1) {
		this.check1 = check1;
	}

	public boolean isCheck2() {
		return check2;
	}

	public void setCheck2(boolean check2) {
		this.check2 = check2;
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

	public void setId(int id) {
		this.id = id;
	}

}
