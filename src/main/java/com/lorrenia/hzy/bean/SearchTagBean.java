/*
 * Single-name tag whose name is public and also has a getter and setter.
 */
package com.lorrenia.hzy.bean;

/**
 * 搜索热词 / 搜索历史
 */
public class SearchTagBean {
    public String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
