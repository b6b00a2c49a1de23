package com.galvivex.wifiuser.entity;

import java.io.Serializable;

/**
 * 体验中的应用；type 0安装体验 1签到体验 2安装后只打开
 */
public class ExpAppData implements Serializable {
	/**
	 * Fixed so serialized instances stay readable.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * 0 install, 1 sign-in, 2 open only after install. Other values have no meaning in this class.
	 */
	private int type;
	private int id;
	private String name;
	private String pkgName;
	/**
	 * 体验时间，单位秒
	 */
	private long expTime;
	private int expReward;
	private int condition;
	private String toastMsg;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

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

	public String getPkgName() {
		return pkgName;
	}

	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}

	public long getExpTime() {
		return expTime;
	}

	/**
	 * Seconds, not milliseconds: 60 means 60000 ms for any timer.
	 */
	public void setExpTime(long expTime) {
		this.expTime = expTime;
	}

	public int getExpReward() {
		return expReward;
	}

	public void setExpReward(int expReward) {
		this.expReward = expReward;
	}

	public int getCondition() {
		return condition;
	}

	public void setCondition(int condition) {
		this.condition = condition;
	}

	public String getToastMsg() {
		return toastMsg;
	}

	public void setToastMsg(String toastMsg) {
		this.toastMsg = toastMsg;
	}
}
