/*
 * Read-only recipient of an order: name, phone, area and street address, all strings with getters
 * only.
 */
package com.lorrenia.hzy.bean;

/**
 * 订单收货人（reciver_info）
 */
public class Order_Detail_Addr_Bean {
    private String name;
    private String phone;
    private String area;
    private String address;

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getArea() {
        return area;
    }

    public String getAddress() {
        return address;
    }
}
