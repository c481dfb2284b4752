/*
 * Serializable holder for one user record, with public fields for identity, avatar, account, role,
 * and creation and modification date strings.
 */
package com.lorrenia.hzy.bean;

import java.io.Serializable;

public class ZanUserBean implements Serializable {

    public String id;
    public String name;
    public String avatar;
    public String userId;
    public String attr1;
    public String attr2;
    public boolean attr3;
    public String hesaid_id;
    public String account;
    public int role;
    public String create_date;
    public String modify_date;

}
