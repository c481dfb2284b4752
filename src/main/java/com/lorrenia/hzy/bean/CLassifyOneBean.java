/*
 * Serializable holder for one category entry with private fields and plain accessors. id is a
 * String while gcParentId is an int, so matching a parent against a child's id needs a conversion
 * such as Integer.parseInt(id). gcSort and gcShow are strings as well, so sorting by gcSort
 * compares text, and 10 sorts before 9.
 */
package com.lorrenia.hzy.bean;

import java.io.Serializable;

public class CLassifyOneBean implements Serializable{
    private String id;
    private String gcName;
    private int gcParentId;
    private String gcIcon;
    private String gcSort;
    private String gcShow;



    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGcName() {
        return gcName;
    }

    public void setGcName(String gcName) {
        this.gcName = gcName;
    }

    public int getGcParentId() {
        return gcParentId;
    }

    public void setGcParentId(int gcParentId) {
        this.gcParentId = gcParentId;
    }

    public String getGcIcon() {
        return gcIcon;
    }

    public void setGcIcon(String gcIcon) {
        this.gcIcon = gcIcon;
    }

    public String getGcSort() {
        return gcSort;
    }

    public void setGcSort(String gcSort) {
        this.gcSort = gcSort;
    }

    public String getGcShow() {
        return gcShow;
    }

    public void setGcShow(String gcShow) {
        this.gcShow = gcShow;
    }
}
