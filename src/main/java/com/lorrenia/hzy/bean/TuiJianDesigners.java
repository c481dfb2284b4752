/*
 * Wraps a response: ret, msg, and Data holding a Designer list tjsjs and a DiyBean list lbt.
 */
package com.lorrenia.hzy.bean;

import java.io.Serializable;
import java.util.List;

public class TuiJianDesigners implements Serializable {
	public int ret;
	public String msg;
	public Data data;
	
	public class Data{
		public List<Designer> tjsjs;
		public List<DiyBean> lbt;
	}
}
