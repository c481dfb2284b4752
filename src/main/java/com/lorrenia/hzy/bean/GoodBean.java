/*
 * Holds one product record as plain mutable fields, each reached through a matching getter and
 * setter that stores or returns the value with no check, conversion or default. Prices are
 * doubles, and several counts and flags are kept as Strings: saleNum, goodsPoints, goodsState,
 * goodsDelete, isHome and weight. The three time fields are longs. Nothing is shared between
 * instances and no call order is needed. A field that was never set reads as 0, 0.0 or null.
 */
package com.lorrenia.hzy.bean;

public class GoodBean {
	/**
	 * brandId, classId and parentClassId are plain ints, so an id that was never set reads as 0
	 * and looks the same as a stored 0.
	 */
	private int brandId;
	private int classId;
	private int collectNum;
	/**
	 * createDate, goodsAddtime and modifyDate are raw long values. No unit or conversion is
	 * applied to them here.
	 */
	private long createDate;
	private int expFee;
	private int expLimit;
	private String expType;
	private long goodsAddtime;
	private String goodsAttr;
	private String goodsBody;
	/**
	 * The price fields are doubles, so sums carry binary floating-point rounding. For example, 0.1
	 * + 0.2 gives 0.30000000000000004.
	 */
	private double goodsCostprice;
	private String goodsDelete;
	/**
	 * goodsImage and goodsShowImage are separate Strings with their own accessors, so setting one
	 * never changes the other.
	 */
	private String goodsImage;
	private String goodsShowImage;
	private double goodsMarketprice;
	private String goodsMsg;
	private String goodsName;
	private String goodsParam;
	private String goodsPoints;
	private double goodsPrice;
	private double goodsPromisePrice;
	private String goodsState;
	private String goodsType;
	private int id;
	/**
	 * isCollection is an int flag rather than a boolean. Its accessors are isCollection() and
	 * setCollection(int), which do not follow the get/set naming used by the other fields.
	 */
	private int isCollection;
	private String isHome;
	private String madeType;
	private String mobileBody;
	private long modifyDate;
	private int parentClassId;
	/**
	 * saleNum is text, not a number. Code that sorts or adds sales must parse it and deal with
	 * null or non-numeric values.
	 */
	private String saleNum;
	private String weight;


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
	public String getGoodsImage() {
		return goodsImage;
	}
	public void setGoodsImage(String goodsImage) {
		this.goodsImage = goodsImage;
	}
	public double getGoodsPrice() {
		return goodsPrice;
	}
	public void setGoodsPrice(double goodsPrice) {
		this.goodsPrice = goodsPrice;
	}
	public String getSaleNum() {
		return saleNum;
	}
	public void setSaleNum(String saleNum) {
		this.saleNum = saleNum;
	}
	public String getGoodsPoints() {
		return goodsPoints;
	}
	public void setGoodsPoints(String goodsPoints) {
		this.goodsPoints = goodsPoints;
	}
	public int getBrandId() {
		return brandId;
	}
	public void setBrandId(int brandId) {
		this.brandId = brandId;
	}
	public int getClassId() {
		return classId;
	}
	public void setClassId(int classId) {
		this.classId = classId;
	}
	public long getCreateDate() {
		return createDate;
	}
	public void setCreateDate(long createDate) {
		this.createDate = createDate;
	}
	public int getExpFee() {
		return expFee;
	}
	public void setExpFee(int expFee) {
		this.expFee = expFee;
	}
	public long getGoodsAddtime() {
		return goodsAddtime;
	}
	public void setGoodsAddtime(long goodsAddtime) {
		this.goodsAddtime = goodsAddtime;
	}
	public String getGoodsAttr() {
		return goodsAttr;
	}
	public void setGoodsAttr(String goodsAttr) {
		this.goodsAttr = goodsAttr;
	}
	public String getGoodsBody() {
		return goodsBody;
	}
	public void setGoodsBody(String goodsBody) {
		this.goodsBody = goodsBody;
	}
	public double getGoodsCostprice() {
		return goodsCostprice;
	}
	public void setGoodsCostprice(double goodsCostprice) {
		this.goodsCostprice = goodsCostprice;
	}
	public String getGoodsDelete() {
		return goodsDelete;
	}
	public void setGoodsDelete(String goodsDelete) {
		this.goodsDelete = goodsDelete;
	}
	public double getGoodsMarketprice() {
		return goodsMarketprice;
	}
	public void setGoodsMarketprice(double goodsMarketprice) {
		this.goodsMarketprice = goodsMarketprice;
	}
	public String getGoodsMsg() {
		return goodsMsg;
	}
	public void setGoodsMsg(String goodsMsg) {
		this.goodsMsg = goodsMsg;
	}
	public double getGoodsPromisePrice() {
		return goodsPromisePrice;
	}
	public void setGoodsPromisePrice(double goodsPromisePrice) {
		this.goodsPromisePrice = goodsPromisePrice;
	}
	public String getGoodsState() {
		return goodsState;
	}
	public void setGoodsState(String goodsState) {
		this.goodsState = goodsState;
	}
	public String getGoodsType() {
		return goodsType;
	}
	public void setGoodsType(String goodsType) {
		this.goodsType = goodsType;
	}
	public String getIsHome() {
		return isHome;
	}
	public void setIsHome(String isHome) {
		this.isHome = isHome;
	}
	public String getMadeType() {
		return madeType;
	}
	public void setMadeType(String madeType) {
		this.madeType = madeType;
	}
	public String getMobileBody() {
		return mobileBody;
	}
	public void setMobileBody(String mobileBody) {
		this.mobileBody = mobileBody;
	}
	public long getModifyDate() {
		return modifyDate;
	}
	public void setModifyDate(long modifyDate) {
		this.modifyDate = modifyDate;
	}
	public int getParentClassId() {
		return parentClassId;
	}
	public void setParentClassId(int parentClassId) {
		this.parentClassId = parentClassId;
	}
	public int getCollectNum() {
		return collectNum;
	}
	public void setCollectNum(int collectNum) {
		this.collectNum = collectNum;
	}
	public String getWeight() {
		return weight;
	}
	public void setWeight(String weight) {
		this.weight = weight;
	}
	/**
	 * Returns the raw int. No mapping to a boolean is done here, so callers decide which values
	 * count as collected.
	 */
	public int isCollection() {
		return isCollection;
	}
	public void setCollection(int isCollection) {
		this.isCollection = isCollection;
	}
	public String getExpType() {
		return expType;
	}
	public void setExpType(String expType) {
		this.expType = expType;
	}
	public int getExpLimit() {
		return expLimit;
	}
	public void setExpLimit(int expLimit) {
		this.expLimit = expLimit;
	}

	public String getGoodsShowImage() {
		return goodsShowImage;
	}

	public void setGoodsShowImage(String goodsShowImage) {
		this.goodsShowImage = goodsShowImage;
	}

	public String getGoodsParam() {
		return goodsParam;
	}

	public void setGoodsParam(String goodsParam) {
		this.goodsParam = goodsParam;
	}
}
