/*
 * Wraps a response: a ret code, a msg, and a Data payload holding several lists plus a cart count.
 */
package com.lorrenia.hzy.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class MainResultList implements Serializable {
	public int ret;
	public String msg;
	public Data data;
	
	public class Data{
		public ArrayList<DiyBean> lbt;
		public int cartNum;
		public ArrayList<StarGood> mxlw;
		public ArrayList<CaoPinZSList> cpls;
		public ArrayList<NewGoodsBean> cnxhGoods;
	}
}
