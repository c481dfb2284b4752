/*
 * Read-only contact record with id, name and headurl; HomeActivity fills a list of these from
 * user.json through Gson.
 */
package com.lorrenia.hzy.rongyun.bean;

public class User {
    private String id;
    private String name;
    private String headurl;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getHeadurl() {
        return headurl;
    }
}
