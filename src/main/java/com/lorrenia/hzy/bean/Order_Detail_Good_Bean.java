/*
 * Read-only line item of an order; it is Serializable because Order_Detail_Bean holds a list of
 * these.
 */
package com.lorrenia.hzy.bean;

import java.io.Serializable;

/**
 * 订单中的商品；prop、pvalue 为逗号分隔、一一对应的规格名和规格值
 */
public class Order_Detail_Good_Bean implements Serializable {
    private int id;
    private int goods_id;
    private String goods_image;
    private String sku_name;
    private String goods_msg;
    /**
     * Split prop and pvalue on commas and pair the elements by index, e.g. prop "color,size" with
     * pvalue "red,L" gives color=red and size=L.
     */
    private String prop;
    private String pvalue;
    private double price;
    private int num;
    private int point;

    public int getId() {
        return id;
    }

    public int getGoods_id() {
        return goods_id;
    }

    public String getGoods_image() {
        return goods_image;
    }

    public String getSku_name() {
        return sku_name;
    }

    public String getGoods_msg() {
        return goods_msg;
    }

    public String getProp() {
        return prop;
    }

    public String getPvalue() {
        return pvalue;
    }

    public double getPrice() {
        return price;
    }

    public int getNum() {
        return num;
    }

    public int getPoint() {
        return point;
    }
}
