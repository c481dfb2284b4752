/*
 * Same shape as CouponBean but typed as List: an item list, and counts kept as a raw Gson
 * JsonObject.
 */
package com.lorrenia.hzy.bean;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class ElectricCouponBean {

    /**
     * Starts empty, so getList is non-null unless setList stores null.
     */
    private List<CouponBean_Item> list = new ArrayList<CouponBean_Item>();
    private JsonObject counts;
    public List<CouponBean_Item> getList() {
        return list;
    }
    public void setList(List<CouponBean_Item> list) {
        this.list = list;
    }
    public JsonObject getCounts() {
        return counts;
    }
    public void setCounts(JsonObject counts) {
        this.counts = counts;
    }


}
