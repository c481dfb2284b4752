/*
 * Holds a coupon reply: counts kept as a raw Gson JsonObject, and a list of CouponBean_Item
 * entries.
 */
package com.lorrenia.hzy.bean;

import com.google.gson.JsonObject;

import java.util.ArrayList;

public class CouponBean {

    private JsonObject counts;
    /**
     * Starts as an empty list, so getList returns a list rather than null unless setList stores
     * null.
     */
    private ArrayList<CouponBean_Item> list = new ArrayList<CouponBean_Item>();
    public JsonObject getCounts() {
        return counts;
    }
    public void setCounts(JsonObject counts) {
        this.counts = counts;
    }
    public ArrayList<CouponBean_Item> getList() {
        return list;
    }
    public void setList(ArrayList<CouponBean_Item> list) {
        this.list = list;
    }

}
