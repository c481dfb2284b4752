/*
 * Holds one coupon's state codes, text fields, a validity window as two long timestamps, and
 * voucher price and limit, all read through getters only.
 */
package com.lorrenia.hzy.bean;

/**
 * 优惠券 / 电子券
 */
public class CouponBean_Item {
    private int id;
    private int state;
    private int overdue;
    /**
     * balance, voucher_price and voucher_limit are strings here, so any arithmetic needs parsing
     * first.
     */
    private String balance;
    private String descs;
    private long start_date;
    private long end_date;
    private String url;
    private int voucher_state;
    private String voucher_price;
    private String voucher_limit;
    private String voucher_desc;
    /**
     * voucher_title is public with no getter, so callers read or assign it directly; it is the
     * only field here that can change after construction.
     */
    public String voucher_title;

    public int getId() {
        return id;
    }

    public int getState() {
        return state;
    }

    public int getOverdue() {
        return overdue;
    }

    public String getBalance() {
        return balance;
    }

    public String getDescs() {
        return descs;
    }

    public long getStart_date() {
        return start_date;
    }

    public long getEnd_date() {
        return end_date;
    }

    public String getUrl() {
        return url;
    }

    public int getVoucher_state() {
        return voucher_state;
    }

    public String getVoucher_price() {
        return voucher_price;
    }

    public String getVoucher_limit() {
        return voucher_limit;
    }

    public String getVoucher_desc() {
        return voucher_desc;
    }
}
