/*
 * Mutable style option holding an int id and a gcName, each with a getter and a setter.
 */
package com.lorrenia.hzy.bean;

/**
 * 设计案例风格
 */
public class Designer_Works_Style {
    private int id;
    private String gcName;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getGcName() {
        return gcName;
    }

    public void setGcName(String gcName) {
        this.gcName = gcName;
    }
}
