/*
 * Holds one advertisement entry: its id, the apId it belongs to, and its content, type, source and
 * sort key, each behind a plain getter and setter.
 */
package com.lorrenia.hzy.bean;

public class MallAdsBean {

	private int id;
	private int apId;
	private String advContent;
	/**
	 * slideSort is a String, so ordering by it compares text: "10" sorts before "9".
	 */
	private String slideSort;
	private String advType;
	private String advSrc;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getApId() {
		return apId;
	}
	public void setApId(int apId) {
		this.apId = apId;
	}
	public String getAdvContent() {
		return advContent;
	}
	public void setAdvContent(String advContent) {
		this.advContent = advContent;
	}
	public String getSlideSort() {
		return slideSort;
	}
	public void setSlideSort(String slideSort) {
		this.slideSort = slideSort;
	}
	public String getAdvType() {
		return advType;
	}
	public void setAdvType(String advType) {
		this.advType = advType;
	}
	public String getAdvSrc() {
		return advSrc;
	}
	public void setAdvSrc(String advSrc) {
		this.advSrc = advSrc;
	}
	
}
