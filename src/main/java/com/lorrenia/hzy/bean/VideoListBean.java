/*
 * Wraps a paged response: ret, msg, and Data holding page, pageTotal and a VideoBean list.
 */
package com.lorrenia.hzy.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class VideoListBean implements Serializable {
	
	public int ret;
	public String msg;
	public Data data;
	
	public class Data{
		public int page;
		public int pageTotal;
		public ArrayList<VideoBean> list;
	}
}
