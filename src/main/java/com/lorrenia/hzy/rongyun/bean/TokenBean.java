/*
 * Carries a single token string, exposed read-only through getToken.
 */
package com.lorrenia.hzy.rongyun.bean;

public class TokenBean {
    private String token;

    public String getToken() {
        return token;
    }
}
