/*
 * Public-field holder for one user entry with counts, role names, phone and sex.
 */
package com.lorrenia.hzy.bean;

public class ConcernFanBean {
    public String image;
    public String name;
    public int des_num;
    public int vermicelliNum;
    public String class_name;
    public String rank;
    public int followNum;
    public String rolename;
    public String role;
    /** 手机登录账号 */
    public String phone;
    public String sex;
    /** 用户id */
    public int userId;

    /**
     * Starts false for each new instance.
     */
    public boolean isFollow = false;
}
