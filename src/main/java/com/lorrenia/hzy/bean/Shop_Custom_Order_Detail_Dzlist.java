/*
 * Read-only bid entry with an image, names and a double dzPrice; avatar is public without a
 * getter.
 */
package com.lorrenia.hzy.bean;

/**
 * 需求的投标作品；winBidding 为 "1" 时中标
 */
public class Shop_Custom_Order_Detail_Dzlist {
    private int id;
    private String image;
    public String avatar;
    private String userName;
    private String worksName;
    /**
     * winBidding is a string, so test it with "1".equals(...), which is false for null.
     */
    private String winBidding;
    private double dzPrice;

    public int getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getUserName() {
        return userName;
    }

    public String getWorksName() {
        return worksName;
    }

    public String getWinBidding() {
        return winBidding;
    }

    public double getDzPrice() {
        return dzPrice;
    }
}
