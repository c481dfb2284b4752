/*
 * Holds one designer work entry: ids, names, image, type, style, time and praise figures. Most
 * fields are private with plain accessors, while class_name and comment_num are public and have
 * none. addTime is a String here, unlike the long used in BidBean. Praise state is an int in
 * isPaise rather than a boolean.
 */
package com.lorrenia.hzy.bean;

public class Designer_Index_Bean_Sjszp {
    private int id;
    private int userId;
    private String userName;
    private String image;
    /**
     * dzId and designerId are separate ints; nothing here links them to userId.
     */
    private int dzId;
    private String worksName;
    private String type;
    private int designerId;
    private String style_name;
    /**
     * Time is kept as text; no parsing is done here.
     */
    private String addTime;
    private int praise;
    /**
     * Stored as an int, so callers compare it to a number rather than testing a boolean.
     */
    private int isPaise;
    private String gcName;
    /**
     * Public with no accessor, so it is read and written directly.
     */
    public String  class_name;
    public int comment_num;
    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }
    public int getUserId() {
        return userId;
    }
    public void setUserId(int userId) {
        this.userId = userId;
    }
    public int getDzId() {
        return dzId;
    }
    public void setDzId(int dzId) {
        this.dzId = dzId;
    }
    public String getUserName() {
        return userName;
    }
    public void setUserName(String userName) {
        this.userName = userName;
    }
    public String getWorksName() {
        return worksName;
    }
    public void setWorksName(String worksName) {
        this.worksName = worksName;
    }
    public String getImage() {
        return image;
    }
    public void setImage(String image) {
        this.image = image;
    }
    public String getType() {
        return type;
    }
    public void setType(String type) {
        this.type = type;
    }
    public int getDesignerId() {
        return designerId;
    }
    public void setDesignerId(int designerId) {
        this.designerId = designerId;
    }
    public String getAddTime() {
        return addTime;
    }
    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }
    public int getPraise() {
        return praise;
    }
    public void setPraise(int praise) {
        this.praise = praise;
    }
    public String getStyle_name() {
        return style_name;
    }
    public void setStyle_name(String style_name) {
        this.style_name = style_name;
    }
    public int getIsPaise() {
        return isPaise;
    }
    public void setIsPaise(int isPaise) {
        this.isPaise = isPaise;
    }
    public String getGcName() {
        return gcName;
    }
    public void setGcName(String gcName) {
        this.gcName = gcName;
    }
}
