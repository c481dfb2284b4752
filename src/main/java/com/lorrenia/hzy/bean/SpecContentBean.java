/*
 * Spec value with a read-only id and name, plus two settable fields, nameid and namename.
 */
package com.lorrenia.hzy.bean;

/**
 * 规格值；nameid、namename 是选中时记下的所属规格
 */
public class SpecContentBean {
    private int id;
    private String name;
    /**
     * nameid is 0 and namename is null until their setters run.
     */
    private int nameid;
    private String namename;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getNameid() {
        return nameid;
    }

    public void setNameid(int nameid) {
        this.nameid = nameid;
    }

    public String getNamename() {
        return namename;
    }

    public void setNamename(String namename) {
        this.namename = namename;
    }
}
