/*
 * Holds a gateway id and password fixed at construction; there are no setters.
 */
package com.ixvemex.model;

/**
 * 保存的网关id与密码
 */
public class SavedgwInfo {
	private String id;
	private String pw;

	public SavedgwInfo(String id, String pw) {
		this.id = id;
		this.pw = pw;
	}

	public String getId() {
		return id;
	}

	public String getPw() {
		return pw;
	}

}
