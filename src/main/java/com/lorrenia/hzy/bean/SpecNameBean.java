/*
 * Spec with an id, a name and its SpecContentBean values; getData returns the list itself, not a
 * copy.
 */
package com.lorrenia.hzy.bean;

import java.util.ArrayList;

/**
 * 规格及其可选值
 */
public class SpecNameBean {
    private int id;
    private String name;
    private ArrayList<SpecContentBean> data;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ArrayList<SpecContentBean> getData() {
        return data;
    }
}
