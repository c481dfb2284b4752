/*
 * Serializable public-field holder for one designer's counts, rank and class name; userId is a
 * String here.
 */
package com.lorrenia.hzy.bean;

import java.io.Serializable;

public class Designer implements Serializable{
    public String userId;
    public String image;
    public String name;
    public int des_num;
    public int follow_num;
    public String class_name;
    public int contribut;
    public String rank;
    public int praise;

}
