/*
 * Read-only summary of one custom request: the poster's details, name, remark, price, bond,
 * status, type and related ids.
 */
package com.lorrenia.hzy.bean;

/**
 * 定制需求（招标）；type "0" 悬赏、"1" 采购
 */
public class Shop_Custom_Order_Bean {
    /**
     * id and userId are ints here, while Shop_Custom_Order_Detail_Bean keeps userId as a string.
     */
    private int id;
    private int userId;
    private String avatar;
    private String role;
    private String rank;
    private String userName;
    private String phone;
    private int num;
    private String orderName;
    private String remark;
    /**
     * price and bond are strings, so they must be parsed before arithmetic; num and circle are
     * ints.
     */
    private String price;
    private int circle;
    private String bond;
    /**
     * status and type are string codes, so compare them with equals, e.g. "0".equals(getType()).
     */
    private String status;
    private String type;
    private int classId;
    private String payOrderSn;

    public int getId() {
        return id;
    }

    public int getUserId() {
        return userId;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getRole() {
        return role;
    }

    public String getRank() {
        return rank;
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

    public String getBond() {
        return bond;
    }

    public String getStatus() {
        return status;
    }

    public String getType() {
        return type;
    }

    public int getClassId() {
        return classId;
    }

    public String getPayOrderSn() {
        return payOrderSn;
    }
}
