/*
 * Read-only points record whose only mutable field is delete, changed through setDelete so list
 * code can mark entries.
 */
package com.lorrenia.hzy.bean;

/**
 * 积分记录；delete 是列表中的勾选状态
 */
public class RecordBean {
    private int id;
    private String goodsImage;
    private String pl_desc;
    private int points;
    private String description;
    /**
     * add_time is a string here, unlike the long times in some other beans.
     */
    private String add_time;
    /**
     * Defaults to false, so no record starts marked.
     */
    private boolean delete;

    public int getId() {
        return id;
    }

    public String getGoodsImage() {
        return goodsImage;
    }

    public String getPl_desc() {
        return pl_desc;
    }

    public int getPoints() {
        return points;
    }

    public String getDescription() {
        return description;
    }

    public String getAdd_time() {
        return add_time;
    }

    public boolean isDelete() {
        return delete;
    }

    public void setDelete(boolean delete) {
        this.delete = delete;
    }
}
