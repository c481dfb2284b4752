/*
 * Serializable public-field holder for one comment. userId is an int, while id, works_id and the
 * dates are strings, and attr1 to attr3 are extra string fields.
 */
package com.lorrenia.hzy.bean;

import java.io.Serializable;

public class CommentBean implements Serializable {
    public int  userId;
    public String id;
    public String avatar;
    public String comment_content;
    public String hesaid_id;
    public String account;
    public String role;
    public String create_date;
    public String modify_date;
    public String works_id;
    public String phone;
    public String name;
    public String attr1;
    public String attr2;
    public String attr3;
}
