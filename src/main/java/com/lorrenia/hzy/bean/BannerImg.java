/*
 * Serializable holder of one slide record: ids, sort position, and type, content and source
 * strings, with no logic.
 */
package com.lorrenia.hzy.bean;

import java.io.Serializable;

public class BannerImg implements Serializable {
    public int id;
    public int apId;
    public String advContent;
    public int slideSort;
    public String advType;
    public String advSrc;
}
