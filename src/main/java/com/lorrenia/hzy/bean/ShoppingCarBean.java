/*
 * Cart line item, Serializable so lines can be passed as objects. num is the only field with a
 * setter, so quantity is the only part code can change here.
 */
package com.lorrenia.hzy.bean;

import java.io.Serializable;

/**
 * 购物车商品；sku_name 为“商品名 规格”，goods_state "1"、"3" 为已下架，type "2" 为定制商品
 */
public class ShoppingCarBean implements Serializable {
    private int id;
    private int goods_id;
    private int sku_id;
    private String goods_image;
    private String sku_name;
    private String goods_msg;
    private double price;
    /**
     * num is a string even though storage is an int, so comparing quantity with stock needs
     * Integer.parseInt first, which throws on empty or non-numeric text.
     */
    private String num;
    private int storage;
    /**
     * goods_state and type are string codes; check them with equals, e.g. "2".equals(getType()).
     */
    private String goods_state;
    private String type;
    private int points;
    private String logo;
    private String example;
    private String sample;
    private String describ;

    public int getId() {
        return id;
    }

    public int getGoods_id() {
        return goods_id;
    }

    public int getSku_id() {
        return sku_id;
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

    public double getPrice() {
        return price;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public int getStorage() {
        return storage;
    }

    public String getGoods_state() {
        return goods_state;
    }

    public String getType() {
        return type;
    }

    public int getPoints() {
        return points;
    }

    public String getLogo() {
        return logo;
    }

    public String getExample() {
        return example;
    }

    public String getSample() {
        return sample;
    }

    public String getDescrib() {
        return describ;
    }
}
