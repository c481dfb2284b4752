/*
 * Mutable category pair of an int id and a class_name, with a getter and a setter for each so code
 * can build entries itself.
 */
package com.lorrenia.hzy.bean;

/**
 * 设计师分类
 */
public class Designer_Index_Bean_Sjs_Class {
    private int id;
    private String class_name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getClass_name() {
        return class_name;
    }

    public void setClass_name(String class_name) {
        this.class_name = class_name;
    }
}
