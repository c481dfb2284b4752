/*
 * Read-only message with an int id, a title, a body, and a message_time that is a long rather than
 * a formatted string.
 */
package com.lorrenia.hzy.bean;

/**
 * 系统消息
 */
public class MessageBean {
    private int id;
    private String message_title;
    private String message_body;
    private long message_time;

    public int getId() {
        return id;
    }

    public String getMessage_title() {
        return message_title;
    }

    public String getMessage_body() {
        return message_body;
    }

    public long getMessage_time() {
        return message_time;
    }
}
