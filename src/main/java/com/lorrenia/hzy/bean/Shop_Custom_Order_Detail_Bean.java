/*
 * Read-only detail view of a custom request, carrying the poster and request fields plus a list of
 * attachments.
 */
package com.lorrenia.hzy.bean;

import java.util.List;

/**
 * 定制需求详情
 */
public class Shop_Custom_Order_Detail_Bean {
    /**
     * userId is a string here, unlike the int userId in Shop_Custom_Order_Bean, so comparing the
     * two needs a conversion.
     */
    private String userId;
    private String avatar;
    private String role;
    /**
     * rank is public with no getter, so it is read directly.
     */
    public String rank;
    private String userName;
    private String phone;
    private int num;
    private String orderName;
    private String remark;
    private String price;
    private int circle;
    private String type;
    private String bond;
    private String status;
    /**
     * getAttach returns this list itself, which is null until filled, so check it before
     * iterating.
     */
    private List<Attach_Bean> attach;

    public String getUserId() {
        return userId;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getRole() {
        return role;
    }

    public String getUserName() {
        return userName;
    }

    public String getPhone() {
        return phone;
    }

    public int getNum() {
        return num;
    }

    public String getOrderName() {
        return orderName;
    }

    public String getRemark() {
        return remark;
    }

    public String getPrice() {
        return price;
    }

    public int getCircle() {
        return circle;
    }

    public String getType() {
        return type;
    }

    public String getBond() {
        return bond;
    }

    public String getStatus() {
        return status;
    }

    public List<Attach_Bean> getAttach() {
        return attach;
    }
}
