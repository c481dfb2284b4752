package com.lorrenia.hzy.bean;

/**
 * Unlike WorkBean, dzId and isDz are Strings here and checkState is camel-cased, so mapping code
 * for one bean cannot be reused for the other.
 */
public class WorkInfo {

    public String worksName;//作品名字
    public int id;
    public String type;
    public String introduce;//作品简介
    public String designDraft;//创意草图路径
    public String remark;//备注
    public String winBidding;
    public String userId;
    public String image;
    public String addTime;
    public int browse_num;//浏览数
    public int comment_num;//评论数
    public int praise;//点赞数
    public float expFee;//酬金
    public String dzId;//点赞Id
    public String isDz;//是否点赞
    public String userName;
    public String role;//拥有者角色
    public String phone;

    public String checkState;
    public boolean isFollow;    //成员是否已关注
    public String avatar;//头像
    public String rolename;// 角色名称
    public String rank;//职级

    public int isPaise;    //当前用户是否给作品点过赞
    public float dzPrice;  //打赏金额
    public String isPublic;    //是否公开
}
