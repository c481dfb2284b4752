/*
 * Read-only order record with state codes, times, money fields, invoice and delivery text, and a
 * goods list. It is Serializable, so the whole order, goods included, can be passed as one object.
 */
package com.lorrenia.hzy.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 订单；时间为毫秒数，reciver_info、invoice_info 为 JSON 文本
 */
public class Order_Detail_Bean implements Serializable {
    /**
     * The int id and the strings order_id and order_sn are three separate identifiers; nothing in
     * this class ties one to another.
     */
    private int id;
    private String order_id;
    private String order_sn;
    /**
     * order_state, order_type, payment_type, evaluation_state and is_sample are string codes, so
     * compare them with equals.
     */
    private String order_state;
    private String order_type;
    private String payment_type;
    private String evaluation_state;
    /**
     * reciver_info and invoice_info hold JSON text, not objects; reciver_info must be parsed, for
     * instance into Order_Detail_Addr_Bean, before its fields can be shown.
     */
    private String reciver_info;
    /**
     * The time fields are strings of millisecond counts, so Long.parseLong is needed before
     * building a Date, and it throws on an empty or null value.
     */
    private String add_time;
    private String payment_time;
    private String shipping_time;
    private String finished_time;
    private String delivery_date;
    /**
     * goods_amount, order_amonnt and shipping_fee are doubles, while voucher_price and rcb_amount
     * are strings that need parsing before any sum.
     */
    private double goods_amount;
    private double order_amonnt;
    private double shipping_fee;
    private String voucher_price;
    private String rcb_amount;
    private int points;
    private String invoice_info;
    private String is_sample;
    private String logo;
    private String order_message;
    private String shipping_code;
    private String deliver_explain;
    private String express_code;
    private String express_name;
    private String express_phone;
    /**
     * getGoods returns this list itself, not a copy, and it is null if never filled; each entry
     * must stay Serializable for the order to serialize.
     */
    private List<Order_Detail_Good_Bean> goods;

    public int getId() {
        return id;
    }

    public String getOrder_id() {
        return order_id;
    }

    public String getOrder_sn() {
        return order_sn;
    }

    public String getOrder_state() {
        return order_state;
    }

    public String getOrder_type() {
        return order_type;
    }

    public String getPayment_type() {
        return payment_type;
    }

    public String getEvaluation_state() {
        return evaluation_state;
    }

    public String getReciver_info() {
        return reciver_info;
    }

    public String getAdd_time() {
        return add_time;
    }

    public String getPayment_time() {
        return payment_time;
    }

    public String getShipping_time() {
        return shipping_time;
    }

    public String getFinished_time() {
        return finished_time;
    }

    public String getDelivery_date() {
        return delivery_date;
    }

    public double getGoods_amount() {
        return goods_amount;
    }

    public double getOrder_amonnt() {
        return order_amonnt;
    }

    public double getShipping_fee() {
        return shipping_fee;
    }

    public String getVoucher_price() {
        return voucher_price;
    }

    public String getRcb_amount() {
        return rcb_amount;
    }

    public int getPoints() {
        return points;
    }

    public String getInvoice_info() {
        return invoice_info;
    }

    public String getIs_sample() {
        return is_sample;
    }

    public String getLogo() {
        return logo;
    }

    public String getOrder_message() {
        return order_message;
    }

    public String getShipping_code() {
        return shipping_code;
    }

    public String getDeliver_explain() {
        return deliver_explain;
    }

    public String getExpress_code() {
        return express_code;
    }

    public String getExpress_name() {
        return express_name;
    }

    public String getExpress_phone() {
        return express_phone;
    }

    public List<Order_Detail_Good_Bean> getGoods() {
        return goods;
    }
}
