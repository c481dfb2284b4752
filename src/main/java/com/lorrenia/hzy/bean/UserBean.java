/*
 * Holds the signed-in user's profile. Only userToken, name, avatar, signature and phone have
 * setters, so those are the fields code can update in place, while rolename is public.
 */
package com.lorrenia.hzy.bean;

/**
 * 登录用户（SP "userInfo"）；authStatus 为认证状态，2 为已认证
 */
public class UserBean {
    private String id;
    /**
     * userToken can be replaced through setUserToken without rebuilding the object.
     */
    private String userToken;
    private String role;
    /**
     * rolename is public with no getter, so it is read and written directly.
     */
    public String rolename;
    /**
     * authStatus is an int compared by value, e.g. getAuthStatus() == 2, unlike string codes such
     * as role and firstLogin.
     */
    private int authStatus;
    /**
     * firstLogin is a string code, so test it with equals rather than ==.
     */
    private String firstLogin;
    private String name;
    private String avatar;
    private String signature;
    private String phone;
    private String account;
    private String qq;
    private String idCard;
    private String contactUser;
    private String className;
    private String licenseImg;
    private String idCardImg;
    private String rank;
    /**
     * pointRank, user_point and rank_point are strings while points is an int, so mixing them
     * needs Integer.parseInt, which throws on empty or non-numeric text.
     */
    private String pointRank;
    private String user_point;
    private String rank_point;
    private int points;
    /**
     * followNum and vermicelliNum are strings, unlike the int counts of the same names in
     * Designer_Index_Bean_Sjs.
     */
    private String followNum;
    private String vermicelliNum;

    public String getId() {
        return id;
    }

    public String getUserToken() {
        return userToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    public String getRole() {
        return role;
    }

    public int getAuthStatus() {
        return authStatus;
    }

    public String getFirstLogin() {
        return firstLogin;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAccount() {
        return account;
    }

    public String getQq() {
        return qq;
    }

    public String getIdCard() {
        return idCard;
    }

    public String getContactUser() {
        return contactUser;
    }

    public String getClassName() {
        return className;
    }

    public String getLicenseImg() {
        return licenseImg;
    }

    public String getIdCardImg() {
        return idCardImg;
    }

    public String getRank() {
        return rank;
    }

    public String getPointRank() {
        return pointRank;
    }

    public String getUser_point() {
        return user_point;
    }

    public String getRank_point() {
        return rank_point;
    }

    public int getPoints() {
        return points;
    }

    public String getFollowNum() {
        return followNum;
    }

    public String getVermicelliNum() {
        return vermicelliNum;
    }
}
