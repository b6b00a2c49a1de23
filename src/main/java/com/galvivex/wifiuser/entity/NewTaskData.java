package com.galvivex.wifiuser.entity;

/**
 * 新手任务的一行：图标、名字、是否已完成
 */
public class NewTaskData {
	private int icon;
	private String name;
	/**
	 * true once the task is finished.
	 */
	private boolean comp;

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isComp() {
		return comp;
	}

	public void setComp(boolean comp) {
		this.comp = comp;
	}
}
