/*
 * Holds one video post as public fields. The three counts are ints, isPrise is a boolean, and
 * every other field, dates included, is a String.
 */
package com.lorrenia.hzy.bean;

import java.io.Serializable;

public class VideoBean implements Serializable {
	
	public String id, title, userId,content, videopath, 
					imgs, modify_date, 
					account, attr1, attr2, attr3, option_account;
			
	public int browse_num, prise_num, comment_num;
	
	public String create_date;
	
	public boolean isPrise;
}
