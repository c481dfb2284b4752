/*
 * Field holder for a paged reply: ret and msg at the top level, and a nested Data giving page,
 * pageTotal and a list of ZanUserBean.
 */
package com.lorrenia.hzy.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ApiHttpResult implements Serializable {
	public int ret;
	public String msg;
	public Data data;

	public class Data{
		public int pageTotal;
		public int page;
		public ArrayList<ZanUserBean> list;
	}

}
