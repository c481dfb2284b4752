/*
 * Holds a name and its list of product strings, which starts empty.
 */
package com.lorrenia.hzy.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 定制商品内容实体类
 */
public class Custom_Made_Item {

    public String name;

    public List<String> products = new ArrayList<String>();

}
