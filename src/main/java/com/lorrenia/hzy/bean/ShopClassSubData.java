/*
 * Holds one category as public fields: the same fields as MallClassBean plus an isRed String.
 */
package com.lorrenia.hzy.bean;

public class ShopClassSubData {
	public int id;
	public String gcName;
	public int gcParentId;
	public String gcIcon;
	public int gcSort;
	public String gcShow;
	public String isRed;
}
