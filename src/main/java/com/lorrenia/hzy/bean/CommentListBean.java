/*
 * Holds a paged comment reply: ret, msg, and a Data giving page, pageTotal, total and a list of
 * CommentBean.
 */
package com.lorrenia.hzy.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class CommentListBean implements Serializable {
    public int ret;
    public String msg;
    public Data data;
    public class Data {
        public int page;
        public int pageTotal;
        public int total;
        public ArrayList<CommentBean> list;
    }


}
