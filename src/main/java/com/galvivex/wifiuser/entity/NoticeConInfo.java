/*
 * Describes one piece of notice content together with its layout settings (type, align, bold,
 * wrap, sort), parsed by create from a server JSON object. It is Serializable, so instances can be
 * put into an Intent or Bundle and read back elsewhere.
 */
package com.galvivex.wifiuser.entity;

import android.content.Context;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeConInfo implements Serializable {
	
	/**
	 * A fixed serialVersionUID keeps previously serialized instances readable only while the field
	 * layout stays compatible with this class.
	 */
	private static final long serialVersionUID = 1L;
	
	private int editorId;
	private String content;
	private int type;
	private int align;
	private int bold;
	private int wrap;
	private int sort;
	
	/**
	 * All seven keys must be present. Android's JSONObject.getInt also accepts numeric strings and
	 * truncates doubles, so "3" or 3.8 both yield 3. Any missing key or non-numeric value throws,
	 * is printed, and null is returned instead of a partially filled object.
	 */
	public static NoticeConInfo create(Context context,JSONObject jsonObject) {
		if(jsonObject == null) {
			return null;
		}    
		try { 
			NoticeConInfo nConInfo = new NoticeConInfo();    
			nConInfo.setEditorId(jsonObject.getInt("editorId"));
			nConInfo.setContent(jsonObject.getString("content"));
			nConInfo.setType(jsonObject.getInt("type"));
			nConInfo.setAlign(jsonObject.getInt("align"));
			nConInfo.setBold(jsonObject.getInt("bold"));
			nConInfo.setWrap(jsonObject.getInt("wrap"));
			nConInfo.setSort(jsonObject.getInt("sort"));
			 
			return nConInfo;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
		
	}
	
	public int getEditorId() {
		return editorId;
	}
	public void setEditorId(int editorId) {
		this.editorId = editorId;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public int getAlign() {
		return align;
	}
	public void setAlign(int align) {
		this.align = align;
	}
	public int getBold() {
		return bold;
	}
	public void setBold(int bold) {
		this.bold = bold;
	}
	public int getWrap() {
		return wrap;
	}
	public void setWrap(int wrap) {
		this.wrap = wrap;
	}
	public int getSort() {
		return sort;
	}
	public void setSort(int sort) {
		this.sort = sort;
	}
	
	
}
