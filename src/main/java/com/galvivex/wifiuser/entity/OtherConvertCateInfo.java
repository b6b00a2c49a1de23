package com.galvivex.wifiuser.entity;

import android.content.Context;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 其他兑换的分类：Q币、支付宝、话费
 */
public class OtherConvertCateInfo implements Serializable {
	/**
	 * Fixed so serialized instances stay readable.
	 */
	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	private String title;
	private String logo;
	private int convert_type;// 1 QQ 2 支付宝 3 话费
	private String des1;
	private String des2;

	/**
	 * obj must not be null. All seven keys are required, and a missing or mistyped one returns
	 * null.
	 */
	public static OtherConvertCateInfo create(Context context, JSONObject obj) {
		OtherConvertCateInfo info = new OtherConvertCateInfo();
		try {
			info.id = obj.getInt("id");
			info.name = obj.getString("name");
			info.title = obj.getString("title");
			info.logo = obj.getString("logo");
			info.convert_type = obj.getInt("convert_type");
			info.des1 = obj.getString("des1");
			info.des2 = obj.getString("des2");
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

	public String getTitle() {
		return title;
	}

	public String getLogo() {
		return logo;
	}

	public int getConvert_type() {
		return convert_type;
	}

	public String getDes1() {
		return des1;
	}

	public String getDes2() {
		return des2;
	}
}
