/*
 * Read-only coupon offered at checkout; Serializable, so a chosen item can be handed on as a whole
 * object.
 */
package com.lorrenia.hzy.bean;

import java.io.Serializable;

/**
 * 下单时可用的电子券 / 优惠券
 */
public class ElectricCouponBean_Item implements Serializable {
    private int id;
    /**
     * state and overdue are int codes whose meanings are not defined in this class.
     */
    private int state;
    private int overdue;
    /**
     * Unlike CouponBean_Item, balance and voucher_price are doubles here, so they can be used in
     * sums without parsing.
     */
    private double balance;
    private String descs;
    private long start_date;
    private long end_date;
    private double voucher_price;
    private String voucher_limit;
    private String voucher_desc;

    public int getId() {
        return id;
    }

    public int getState() {
        return state;
    }

    public int getOverdue() {
        return overdue;
    }

    public double getBalance() {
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

    public double getVoucher_price() {
        return voucher_price;
    }

    public String getVoucher_limit() {
        return voucher_limit;
    }

    public String getVoucher_desc() {
        return voucher_desc;
    }
}
