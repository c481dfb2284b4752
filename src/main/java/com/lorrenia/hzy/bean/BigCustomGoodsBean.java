/*
 * Data holder for one goods entry, with private fields reached through plain getters and setters
 * and a toString that prints every field. Prices and points are stored as int, so no fractional
 * amounts are kept. The boolean isfollow is read through getIsfollow rather than through an
 * is-prefixed getter.
 */
package com.lorrenia.hzy.bean;

public class BigCustomGoodsBean {

    private int goodsPoints;

    private int sale_num;

    private int goods_id;

    private int collectNum;

    /**
     * Stored beside goodsPrice as its own int; nothing here relates the two.
     */
    private int goodsPromisePrice;

    private int user_id;

    private String madeType;

    private int goodsPrice;

    /**
     * Image fields hold strings exactly as given; no host prefix is added here.
     */
    private String goodsImage;

    private int id;

    private String goodsName;

    /**
     * Defaults to false until set.
     */
    private boolean isfollow;

    private String member_image;

    /**
     * Prints all thirteen fields on one line and quotes the string ones: a goodsName of Lamp
     * appears as goodsName='Lamp', and a null string appears as 'null'. The labels are literals,
     * so renaming a field leaves its old label here unless that label is edited too.
     */
    @Override
    public String toString() {
        return "BigCustomGoodsBean{" +
                "goodsPoints=" + goodsPoints +
                ", sale_num=" + sale_num +
                ", goods_id=" + goods_id +
                ", collectNum=" + collectNum +
                ", goodsPromisePrice=" + goodsPromisePrice +
                ", user_id=" + user_id +
                ", madeType='" + madeType + '\'' +
                ", goodsPrice=" + goodsPrice +
                ", goodsImage='" + goodsImage + '\'' +
                ", id=" + id +
                ", goodsName='" + goodsName + '\'' +
                ", isfollow=" + isfollow +
                ", member_image='" + member_image + '\'' +
                '}';
    }

    public void setGoodsPoints(int goodsPoints){
        this.goodsPoints = goodsPoints;
    }
    public int getGoodsPoints(){
        return this.goodsPoints;
    }
    public void setSale_num(int sale_num){
        this.sale_num = sale_num;
    }
    public int getSale_num(){
        return this.sale_num;
    }
    public void setGoods_id(int goods_id){
        this.goods_id = goods_id;
    }
    public int getGoods_id(){
        return this.goods_id;
    }
    public void setCollectNum(int collectNum){
        this.collectNum = collectNum;
    }
    public int getCollectNum(){
        return this.collectNum;
    }
    public void setGoodsPromisePrice(int goodsPromisePrice){
        this.goodsPromisePrice = goodsPromisePrice;
    }
    public int getGoodsPromisePrice(){
        return this.goodsPromisePrice;
    }
    public void setUser_id(int user_id){
        this.user_id = user_id;
    }
    public int getUser_id(){
        return this.user_id;
    }
    public void setMadeType(String madeType){
        this.madeType = madeType;
    }
    public String getMadeType(){
        return this.madeType;
    }
    public void setGoodsPrice(int goodsPrice){
        this.goodsPrice = goodsPrice;
    }
    public int getGoodsPrice(){
        return this.goodsPrice;
    }
    public void setGoodsImage(String goodsImage){
        this.goodsImage = goodsImage;
    }
    public String getGoodsImage(){
        return this.goodsImage;
    }
    public void setId(int id){
        this.id = id;
    }
    public int getId(){
        return this.id;
    }
    public void setGoodsName(String goodsName){
        this.goodsName = goodsName;
    }
    public String getGoodsName(){
        return this.goodsName;
    }
    public void setIsfollow(boolean isfollow){
        this.isfollow = isfollow;
    }
    /**
     * Named with a get prefix, so bean tools see a property called isfollow.
     */
    public boolean getIsfollow(){
        return this.isfollow;
    }
    public void setMember_image(String member_image){
        this.member_image = member_image;
    }
    public String getMember_image(){
        return this.member_image;
    }

}
