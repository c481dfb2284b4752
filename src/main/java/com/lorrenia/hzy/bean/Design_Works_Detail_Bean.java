/*
 * Read-only details of one design work: ids, texts, contact info, images and two prices, exposed
 * only through getters.
 */
package com.lorrenia.hzy.bean;

/**
 * 设计作品详情；designDraft、image 为逗号分隔的图片路径
 */
public class Design_Works_Detail_Bean {
    /**
     * id and dzId are strings, so compare them with equals rather than ==.
     */
    private String id;
    private String dzId;
    private String worksName;
    private String introduce;
    private String remark;
    /**
     * Splitting designDraft or image on commas gives one path per element, e.g. "a.jpg,b.jpg"
     * gives two; a value with no comma gives a single path.
     */
    private String designDraft;
    private String image;
    private String userName;
    private String phone;
    private double dzPrice;
    private double expFee;

    public String getId() {
        return id;
    }

    public String getDzId() {
        return dzId;
    }

    public String getWorksName() {
        return worksName;
    }

    public String getIntroduce() {
        return introduce;
    }

    public String getRemark() {
        return remark;
    }

    public String getDesignDraft() {
        return designDraft;
    }

    public String getImage() {
        return image;
    }

    public String getUserName() {
        return userName;
    }

    public String getPhone() {
        return phone;
    }

    public double getDzPrice() {
        return dzPrice;
    }

    public double getExpFee() {
        return expFee;
    }
}
