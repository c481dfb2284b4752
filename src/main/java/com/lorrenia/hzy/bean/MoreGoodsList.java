/*
 * Wraps a paged response: ret and msg, with Data.mxlwMore holding the page size, page number,
 * total, an end value and the NewGoodsBean results.
 */
package com.lorrenia.hzy.bean;

import java.io.Serializable;
import java.util.List;

public class MoreGoodsList implements Serializable {
	public int ret;
	public String msg;
	public Data data;
	
	public class Data{
		public MoreGoods mxlwMore;
	}
	public class MoreGoods{
		public int pageSize;
		public int page;
		public int pageTotal;
		public int end;
		public List<NewGoodsBean> results;
	}
}
