/*
 * Holds one post as public fields. The three counts are ints, isFollow and isPrise are booleans,
 * and every date, including both create_date and createDate, is a String.
 */
package com.lorrenia.hzy.bean;

import java.io.Serializable;

public class TaSayBean implements Serializable {
	
	public String id, content, videopath, imgs, rank, userId;
			
	public int prise_num, comment_num, browse_num;
	
	public String create_date, modify_date, createDate, modifyDate, account, attr1, attr2, attr3, title;
	
	public String name, rolename, role, avatar;
	
	public boolean isFollow, isPrise;
}
