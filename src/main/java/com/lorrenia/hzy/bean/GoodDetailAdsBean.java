/*
 * Image entry with an int id and an img string; id can be set but has no getter.
 */
package com.lorrenia.hzy.bean;

/**
 * 商品详情顶部轮播图
 */
public class GoodDetailAdsBean {
    private int id;
    private String img;

    public void setId(int id) {
        this.id = id;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }
}
