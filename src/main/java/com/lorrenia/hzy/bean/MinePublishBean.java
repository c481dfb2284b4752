/*
 * Holds one published post and its author's details as public fields. The counts are ints,
 * create_date and createDate are longs, isFollow is a boolean, and the rest, including isPrise and
 * the modify dates, are Strings.
 */
package com.lorrenia.hzy.bean;

public class MinePublishBean {
	public String id, content, imgs, rank, status, userId;
	
	public int prise_num;
	
	public int comment_num;
	
	public int browse_num;
	
	public long create_date;
	
	public String modify_date, account, attr1, attr2, attr3, title;
	
	public String name, rolename, modifyDate, role, avatar;
	
	public long createDate;
	
	public boolean isFollow;
	public String isPrise;
}
