/*
 * Three parallel two-dimensional tables of video addresses, titles and thumbnails, each holding a
 * single empty group.
 */
package com.lorrenia.hzy.adapter;

/**
 * VideoListAdapter演示模式（pager == -1）用的视频数据，第0组按位置取；应用里没有演示数据
 */
public class VideoConstant {
    public static final String[][] videoUrls = {{}};
    public static final String[][] videoTitles = {{}};
    public static final String[][] videoThumbs = {{}};
}
