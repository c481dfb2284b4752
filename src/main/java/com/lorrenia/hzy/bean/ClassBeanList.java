/*
 * Holds a category reply: ret, msg, and a Data with classList and parentClassList.
 */
package com.lorrenia.hzy.bean;

import java.io.Serializable;
import java.util.List;

public class ClassBeanList implements Serializable {

    public int ret;
    public String msg;
    public Data data;



    public class Data {
        public List<ClassBean> classList;
        public List<ClassBean> parentClassList;
    }

    /**
     * Each ClassBean can nest its own classList, which gives a tree of categories.
     */
    public class ClassBean {
        public int id;
        public String gcName;
        public int gcParentId;
        //二级结构
        public List<ClassBean> classList;

    }

}
