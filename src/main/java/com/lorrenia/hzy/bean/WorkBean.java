/*
 * Serializable holder for one work entry. Its public fields are read and written directly, and
 * WorkListBean carries a list of these entries for each page.
 */
package com.lorrenia.hzy.bean;

import java.io.Serializable;

/**
 * 工作bean
 */

public class WorkBean implements Serializable {

    public String addTime;
    public String check_state;
    public String image;
    public String type;
    public String worksName;
    public String class_name;
    public String userId;
    public String userName;
    public int id;
    public int comment_num;
    public int praise;
    public int isPaise;
    public int dzId;
    public float dzPrice;
}
