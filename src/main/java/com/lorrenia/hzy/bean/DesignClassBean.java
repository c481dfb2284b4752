/*
 * Read-only designer category with an int id, a name and an image string; Serializable, so it can
 * be passed as a whole object.
 */
package com.lorrenia.hzy.bean;

import java.io.Serializable;

/**
 * 设计师分类
 */
public class DesignClassBean implements Serializable {
    private int id;
    private String class_name;
    private String class_image;

    public int getId() {
        return id;
    }

    public String getClass_name() {
        return class_name;
    }

    public String getClass_image() {
        return class_image;
    }
}
