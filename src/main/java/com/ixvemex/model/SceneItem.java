/*
 * Plain scene record that SceneItemAdapter reads: sname as the label, imgposition as the icon
 * index and isopen for the orange colour. isopen starts false.
 */
package com.ixvemex.model;

/**
 * 场景项
 */
public class SceneItem {
	private int sid;
	private String sname;
	private int imgposition;  //图标在arrsceneicon中的下标
	private boolean isopen;   //是否为最后执行的场景

	public int getSid() {
		return sid;
	}

	public void setSid(int sid) {
		this.sid = sid;
	}

	public String getSname() {
		return sname;
	}

	public void setSname(String sname) {
		this.sname = sname;
	}

	public int getImgposition() {
		return imgposition;
	}

	public void setImgposition(int imgposition) {
		this.imgposition = imgposition;
	}

	public boolean isIsopen() {
		return isopen;
	}

	public void setIsopen(boolean isopen) {
		this.isopen = isopen;
	}

}
