/*
 * Read-only update notice with remark text, a url, and a compel flag that stays false when unset.
 */
package com.lorrenia.hzy.bean;

/**
 * 新版本；compel 为强制更新
 */
public class VersionBean {
    private String remark;
    private String url;
    private boolean compel;

    public String getRemark() {
        return remark;
    }

    public String getUrl() {
        return url;
    }

    public boolean isCompel() {
        return compel;
    }
}
