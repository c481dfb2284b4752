/*
 * Wraps a response: ret, msg, and Data holding one TaSayBean post and its UserBean author.
 */
package com.lorrenia.hzy.bean;

import java.io.Serializable;

public class TaSayInfoBean implements Serializable {
	public int ret;
	public String msg;
	public Data data;
	
	public class Data{
		
		public TaSayBean designHesaid;
		
		public UserBean user;
		
	}
}
