/*
 * Serializable response wrapper holding a message, a return code, and a Data page with its
 * WorkBean results.
 */
package com.lorrenia.hzy.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 工作bean
 */

public class WorkListBean implements Serializable {

    public String msg;
    public int ret;

    public Data data;

    public class Data {

        public int page;
        public int pageTotal;

        public ArrayList<WorkBean> results;

    }

}
