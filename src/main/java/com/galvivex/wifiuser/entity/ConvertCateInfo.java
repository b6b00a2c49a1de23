package com.galvivex.wifiuser.entity;

import android.content.Context;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 兑换大厅的卡类分类
 */
public class ConvertCateInfo implements Serializable {
	/**
	 * Kept fixed so a stored serialized form still reads back after the class changes.
	 */
	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	private int money;// 所需积分
	private String des1;// 使用范围
	private String des2;// 支持设备
	private int is_active;// 0为不可兑换
	private String remark;
	private String remark1;

	/**
	 * obj must not be null. All eight keys are required, and any missing or mistyped one returns
	 * null, so callers must skip nulls.
	 */
	public static ConvertCateInfo create(Context context, JSONObject obj) {
		ConvertCateInfo info = new ConvertCateInfo();
		try {
			info.id = obj.getInt("id");
			info.name = obj.getString("name");
			info.money = obj.getInt("money");
			info.des1 = obj.getString("des1");
			info.des2 = obj.getString("des2");
			info.is_active = obj.getInt("is_active");
			info.remark = obj.getString("remark");
			info.remark1 = obj.getString("remark1");
		} catch (JSONException e) {
			e.printStackTrace();
			info = null;
		}
		return info;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getMoney() {
		return money;
	}

	public String getDes1() {
		return des1;
	}

	public String getDes2() {
		return des2;
	}

	public int getIs_active() {
		return is_active;
	}

	public String getRemark() {
		return remark;
	}

	public String getRemark1() {
		return remark1;
	}
}
