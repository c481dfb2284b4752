/*
 * Public-field holder for one exchange record; goods_price is a String and add_time is a long.
 */
package com.lorrenia.hzy.bean;

public class EcardExchange {
    public String username;
    public long add_time;
    public String goods_price;
    public String description;
    public String goodsImage;
}
