/*
 * Designer entry with four private fields behind getters, plus public fields such as rank, the
 * counts and isfollow that callers read and write directly with no accessor.
 */
package com.lorrenia.hzy.bean;

/**
 * 设计师列表项
 */
public class Designer_Index_Bean_Sjs {
    private int userId;
    private String image;
    private String name;
    private int contribut;
    public String rank;
    public String rolename;
    public String sex;
    public int vermicelliNum;
    public int followNum;
    public int des_num;
    public boolean isfollow;

    public int getUserId() {
        return userId;
    }

    public String getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    public int getContribut() {
        return contribut;
    }
}
