/*
 * Public-field holder for one bid record with user, designer and works details; addTime is a long
 * and winBidding a string.
 */
package com.lorrenia.hzy.bean;

/**
 * 投标实体类
 */
public class BidBean {
    public String type;

    public String avatar;
    public int id;
    public int dzId;
    public int userId;
    public long addTime;
    public String userName;
    public String worksName;
    public String image;
    public String phone;
    public String remark;
    public int designerId;
    public String winBidding;
}
