/*
 * Read-only record of a saved goods item in which only the collect flag can change, through
 * setCollect, so its selection can be toggled while every other field stays fixed.
 */
package com.lorrenia.hzy.bean;

/**
 * 收藏的商品；collect 是列表中的勾选状态
 */
public class CollectBean {
    private int id;
    private int goods_id;
    private long fav_time;
    private String goods_name;
    private String goods_image;
    private double goodsPrice;
    private double goodsPromisePrice;
    /**
     * Defaults to false, so every item starts unchecked until setCollect is called.
     */
    private boolean collect;

    public int getId() {
        return id;
    }

    public int getGoods_id() {
        return goods_id;
    }

    public long getFav_time() {
        return fav_time;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public String getGoods_image() {
        return goods_image;
    }

    public double getGoodsPrice() {
        return goodsPrice;
    }

    public double getGoodsPromisePrice() {
        return goodsPromisePrice;
    }

    public boolean isCollect() {
        return collect;
    }

    public void setCollect(boolean collect) {
        this.collect = collect;
    }
}
