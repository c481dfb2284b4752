/*
 * Read-only unpaid order: order_sn, recipient and invoice text, add time, money fields, and its
 * goods as ShoppingCarBean items.
 */
package com.lorrenia.hzy.bean;

import java.util.List;

/**
 * 待支付订单
 */
public class UnPayOrderBean {
    private String order_sn;
    /**
     * reciver_info and invoice_info are plain strings, so any structure in them must be parsed by
     * the reader.
     */
    private String reciver_info;
    private String add_time;
    /**
     * goods_amount, shipping_fee and order_amonnt are doubles, while rcb_amount and voucher_price
     * are strings that need a parse before sums.
     */
    private double goods_amount;
    private double shipping_fee;
    private double order_amonnt;
    private String rcb_amount;
    private String voucher_price;
    private String order_message;
    private String invoice_info;
    /**
     * goods is null until filled.
     */
    private List<ShoppingCarBean> goods;

    public String getOrder_sn() {
        return order_sn;
    }

    public String getReciver_info() {
        return reciver_info;
    }

    public String getAdd_time() {
        return add_time;
    }

    public double getGoods_amount() {
        return goods_amount;
    }

    public double getShipping_fee() {
        return shipping_fee;
    }

    public double getOrder_amonnt() {
        return order_amonnt;
    }

    public String getRcb_amount() {
        return rcb_amount;
    }

    public String getVoucher_price() {
        return voucher_price;
    }

    public String getOrder_message() {
        return order_message;
    }

    public String getInvoice_info() {
        return invoice_info;
    }

    public List<ShoppingCarBean> getGoods() {
        return goods;
    }
}
