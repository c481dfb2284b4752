/*
 * Wraps a video detail response: ret, msg, and Data holding the post text, media paths, author
 * fields, counts, and the isPrise and isFollow flags.
 */
package com.lorrenia.hzy.bean;

import java.io.Serializable;

public class VideoInfoBean implements Serializable {
	
	public int ret;
	public String msg;
	public Data data;
	
	public class Data{
		
		public String id, content, videopath, imgs, rank, userId,
		account, attr1, attr2, attr3, title, name, rolename, modifyDate, role,
		 truename, avatar;
		
		public int prise_num, comment_num, browse_num;
		
		/**
		 * Data keeps create_date and modify_date separate from createDate and modifyDate. Setting
		 * one spelling leaves the other null.
		 */
		public String create_date, modify_date;
		
		public String createDate;
		
		public boolean isPrise;
		public boolean isFollow;
		
	}
}
