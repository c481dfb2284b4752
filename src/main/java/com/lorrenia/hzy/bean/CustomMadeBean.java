/*
 * Collects the logo, example, custom_request, dayang and date choices behind setters. It is
 * Serializable, so every field must stay serializable; all are String or boolean.
 */
package com.lorrenia.hzy.bean;

import java.io.Serializable;

/**
 * 微定制要求：logo、样例图、是否打样、顾客要求、交货日期
 */
public class CustomMadeBean implements Serializable {
    private String example;
    private boolean dayang;
    private String custom_request;
    private String logo;
    private String date;

    public String getExample() {
        return example;
    }

    public void setExample(String example) {
        this.example = example;
    }

    public boolean isDayang() {
        return dayang;
    }

    public void setDayang(boolean dayang) {
        this.dayang = dayang;
    }

    public String getCustom_request() {
        return custom_request;
    }

    public void setCustom_request(String custom_request) {
        this.custom_request = custom_request;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    /**
     * date has a setter but no getter, so nothing in this class exposes it once it is set.
     */
    public void setDate(String date) {
        this.date = date;
    }
}
