/*
 * Holds one product category: its id, name, parent id, icon, sort number and show flag, each
 * behind a plain getter and setter.
 */
package com.lorrenia.hzy.bean;

public class MallClassBean {
	
	
	private int id;
	private String gcName;
	private int gcParentId;
	private String gcIcon;
	/**
	 * gcSort is an int, so ordering by it is numeric, unlike a text sort key.
	 */
	private int gcSort;
	/**
	 * gcShow is text, not a boolean, so callers compare it against the value they expect.
	 */
	private String gcShow;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getGcName() {
		return gcName;
	}
	public void setGcName(String gcName) {
		this.gcName = gcName;
	}
	public int getGcParentId() {
		return gcParentId;
	}
	public void setGcParentId(int gcParentId) {
		this.gcParentId = gcParentId;
	}
	public String getGcIcon() {
		return gcIcon;
	}
	public void setGcIcon(String gcIcon) {
		this.gcIcon = gcIcon;
	}
	public int getGcSort() {
		return gcSort;
	}
	public void setGcSort(int gcSort) {
		this.gcSort = gcSort;
	}
	public String getGcShow() {
		return gcShow;
	}
	public void setGcShow(String gcShow) {
		this.gcShow = gcShow;
	}
	
}
