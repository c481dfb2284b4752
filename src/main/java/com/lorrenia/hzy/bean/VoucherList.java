/*
 * Wraps a response: ret, msg, and Data holding a list of Voucher_Dialog_Bean vouchers.
 */
package com.lorrenia.hzy.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class VoucherList implements Serializable {
	public int ret;
	public String msg;
	public Data data;
	
	public class Data{
		public ArrayList<Voucher_Dialog_Bean> vouchers;
	}
}
