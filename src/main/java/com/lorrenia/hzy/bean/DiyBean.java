/*
 * Holds one ad record in six private fields with plain getters and setters and no logic. These are
 * the same fields as BootAd_Bean and Designer_Index_Bean_Lbt.
 */
package com.lorrenia.hzy.bean;

public class DiyBean {
    /**
     * All fields start at 0 or null until the setters run.
     */
    private int id;
    private int apId;
    private String advContent;
    private int slideSort;
    private String advType;
    private String advSrc;
    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }
    public int getApId() {
        return apId;
    }
    public void setApId(int apId) {
        this.apId = apId;
    }
    public String getAdvContent() {
        return advContent;
    }
    public void setAdvContent(String advContent) {
        this.advContent = advContent;
    }
    public int getSlideSort() {
        return slideSort;
    }
    public void setSlideSort(int slideSort) {
        this.slideSort = slideSort;
    }
    public String getAdvType() {
        return advType;
    }
    public void setAdvType(String advType) {
        this.advType = advType;
    }
    public String getAdvSrc() {
        return advSrc;
    }
    public void setAdvSrc(String advSrc) {
        this.advSrc = advSrc;
    }
}
