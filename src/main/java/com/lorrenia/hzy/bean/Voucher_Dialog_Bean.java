/*
 * Read-only voucher display data in which price, limits and both dates are strings, unlike the
 * other coupon beans, so show them as-is or parse first.
 */
package com.lorrenia.hzy.bean;

/**
 * 开机礼包中的优惠券
 */
public class Voucher_Dialog_Bean {
    private String price;
    private String limits;
    private String descs;
    private String start_date;
    private String end_date;

    public String getPrice() {
        return price;
    }

    public String getLimits() {
        return limits;
    }

    public String getDescs() {
        return descs;
    }

    public String getStart_date() {
        return start_date;
    }

    public String getEnd_date() {
        return end_date;
    }
}
