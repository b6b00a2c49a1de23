/*
 * One row describing a Wi-Fi access point for display: its name, status texts, signal text and
 * icon, connection state, MAC and level. The fields are public and also have getters and setters,
 * so callers may use either. No method adds logic beyond reading or assigning a field.
 */
package com.galvivex.wifiuser.entity;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

public class WifiNetInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	
	public int wifiid;
	public String name;	//wifi名字
	public String detial;	//链接后的信息，已经连接等
	public String sdetial;	//网络速度等信息
	public String strong;	//信号强度的文字信息
	public Drawable strDrawable;	//信号强度的图片
	public int state;	//链接状态
	public String MAC;	//记录热点的MAC值，方便连接
	/**
	 * level is a plain int with no range enforced here.
	 */
	public int level;
	
	public int getWifiid() {
		return wifiid;
	}
	public void setWifiid(int wifiid) {
		this.wifiid = wifiid;
	}
	public String getSpeed() {
		return speed;
	}
	public void setSpeed(String speed) {
		this.speed = speed;
	}
	/**
	 * speed is declared among the methods but is an ordinary public instance field, like the
	 * others.
	 */
	public String speed;
	public String getMAC() {
		return MAC;
	}
	/**
	 * The parameter differs from the field only by case, so MAC is assigned without needing
	 * "this".
	 */
	public void setMAC(String mAC) {
		MAC = mAC;
	}
	public int getState() {
		return state;
	}
	public void setState(int state) {
		this.state = state;
	}
	public Drawable getStrDrawable() {
		return strDrawable;
	}
	public void setStrDrawable(Drawable strDrawable) {
		this.strDrawable = strDrawable;
	}
	public String getStrong() {
		return strong;
	}
	public void setStrong(String strong) {
		this.strong = strong;
	}
	public String getSdetial() {
		return sdetial;
	}
	public void setSdetial(String sdetial) {
		this.sdetial = sdetial;
	}
	public String getDetial() {
		return detial;
	}
	public void setDetial(String detial) {
		this.detial = detial;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getLevel() {
		return level;
	}
	public void setLevel(int level) {
		this.level = level;
	}

	
}
