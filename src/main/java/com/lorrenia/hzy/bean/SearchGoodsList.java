/*
 * Wraps a search response: ret, msg, and a Data page holding the page size, page number, total,
 * end value and NewGoodsBean results.
 */
package com.lorrenia.hzy.bean;

import java.io.Serializable;
import java.util.List;

public class SearchGoodsList implements Serializable {
	public int ret;
	public String msg;
	public Data data;
	
	public class Data{
		public int pageSize;
		public int page;
		public int pageTotal;
		public int end;
		public List<NewGoodsBean> results;
	}
}
