/*
 * Read-only tracking step: a context text and its time, kept as a string.
 */
package com.lorrenia.hzy.bean;

/**
 * 物流轨迹
 */
public class LogisticBean {
    private String context;
    private String time;

    public String getContext() {
        return context;
    }

    public String getTime() {
        return time;
    }
}
