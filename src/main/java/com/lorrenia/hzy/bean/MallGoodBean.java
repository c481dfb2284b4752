package com.lorrenia.hzy.bean;

/**
 * Holds one product list entry with plain getters and setters. Its prices are boxed Doubles, while
 * saleNum and goodsPoints are ints, unlike the String fields of the same names in GoodBean, so
 * copying values between the two classes needs conversion.
 */
public class MallGoodBean {
	private int id;
	private String goodsName;
	private int saleNum;
	private int goodsPoints;
	private String madeType;
	private int collectNum;
	/**
	 * goodsPrice and goodsPromisePrice are boxed Doubles and can be null. Unboxing one that was
	 * never set throws NullPointerException; for example, double p = bean.getGoodsPrice() does so
	 * on a new bean.
	 */
	private Double goodsPrice;
	private String goodsImage;
	private Double goodsPromisePrice;
	/**
	 * The getter for isfollow is isfollow() and the setter is setIsfollow(boolean). A new bean
	 * reads false.
	 */
	private boolean isfollow;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getGoodsName() {
		return goodsName;
	}
	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}
	public int getSaleNum() {
		return saleNum;
	}
	public void setSaleNum(int saleNum) {
		this.saleNum = saleNum;
	}
	public int getGoodsPoints() {
		return goodsPoints;
	}
	public void setGoodsPoints(int goodsPoints) {
		this.goodsPoints = goodsPoints;
	}
	public String getMadeType() {
		return madeType;
	}
	public void setMadeType(String madeType) {
		this.madeType = madeType;
	}
	public Double getGoodsPrice() {
		return goodsPrice;
	}
	public void setGoodsPrice(Double goodsPrice) {
		this.goodsPrice = goodsPrice;
	}
	public int getCollectNum() {
		return collectNum;
	}
	public void setCollectNum(int collectNum) {
		this.collectNum = collectNum;
	}
	public String getGoodsImage() {
		return goodsImage;
	}
	public void setGoodsImage(String goodsImage) {
		this.goodsImage = goodsImage;
	}
	public Double getGoodsPromisePrice() {
		return goodsPromisePrice;
	}
	public void setGoodsPromisePrice(Double goodsPromisePrice) {
		this.goodsPromisePrice = goodsPromisePrice;
	}
	public boolean isfollow() {
		return isfollow;
	}
	public void setIsfollow(boolean isfollow) {
		this.isfollow = isfollow;
	}
}
