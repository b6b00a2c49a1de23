package com.galvivex.wifiuser.entity;

import java.io.Serializable;

/**
 * 系统公告列表中的一条
 */
public class NoticeListInfo implements Serializable {
	/**
	 * Fixed so serialized instances stay readable.
	 */
	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	private String date;
	/**
	 * Write-only here: a setter exists but no getter.
	 */
	private int show_as_noti;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setShow_as_noti(int show_as_noti) {
		this.show_as_noti = show_as_noti;
	}
}
