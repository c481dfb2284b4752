/*
 * Read-only goods review holding reviewer details, a time, text, a score and images.
 */
package com.lorrenia.hzy.bean;

/**
 * 商品评价；gevalIsanony 为 "1" 时匿名，gevalImage 为逗号分隔的图片路径
 */
public class EvaluateBean {
    private String name;
    private String account;
    private String avatar;
    /**
     * gevalIsanony and gevalScores are strings, so test the anonymous flag with "1".equals(...)
     * rather than an int comparison; that form also copes with a null value.
     */
    private String gevalIsanony;
    private long gevalAddtime;
    private String gevalContent;
    private String gevalScores;
    private String gevalImage;

    public String getName() {
        return name;
    }

    public String getAccount() {
        return account;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getGevalIsanony() {
        return gevalIsanony;
    }

    public long getGevalAddtime() {
        return gevalAddtime;
    }

    public String getGevalContent() {
        return gevalContent;
    }

    public String getGevalScores() {
        return gevalScores;
    }

    public String getGevalImage() {
        return gevalImage;
    }
}
