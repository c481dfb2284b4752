/*
 * Holds an area's id and display name as strings; setters let code build or change the pair as
 * well as read it.
 */
package com.lorrenia.hzy.bean;

/**
 * 省市区数据（address.json），也用作滚轮的选项
 */
public class AddressBean {
    private String area_id;
    private String area_name;

    public String getArea_id() {
        return area_id;
    }

    public void setArea_id(String area_id) {
        this.area_id = area_id;
    }

    public String getArea_name() {
        return area_name;
    }

    public void setArea_name(String area_name) {
        this.area_name = area_name;
    }
}
