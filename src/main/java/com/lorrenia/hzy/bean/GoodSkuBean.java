/*
 * Holds one purchasable variant of a product: its price, promise price, points, stock, image, name
 * and property text, each behind a plain getter and setter.
 */
package com.lorrenia.hzy.bean;

public class GoodSkuBean {

	private int id;
	private double price;
	/**
	 * sku_name has two accessor pairs, getKu_name/setKu_name and getSku_name/setSku_name. Both
	 * pairs read and write this one field, so a value set through either pair is seen by both.
	 */
	private String sku_name;
	private int points;
	private String properties;
	private int storage;
	private double promisePrice;
	/**
	 * stepPrice is kept as unparsed text, unlike price and promisePrice, which are doubles.
	 */
	private String stepPrice;
	private String goodsImage;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public double getPrice() {
		return price;
	}
	public void setPrice(double price) {
		this.price = price;
	}
	public String getKu_name() {
		return sku_name;
	}
	public void setKu_name(String ku_name) {
		this.sku_name = ku_name;
	}
	public int getPoints() {
		return points;
	}
	public void setPoints(int points) {
		this.points = points;
	}
	public String getProperties() {
		return properties;
	}
	public void setProperties(String properties) {
		this.properties = properties;
	}
	public int getStorage() {
		return storage;
	}
	public void setStorage(int storage) {
		this.storage = storage;
	}
	public String getSku_name() {
		return sku_name;
	}
	public void setSku_name(String sku_name) {
		this.sku_name = sku_name;
	}
	public double getPromisePrice() {
		return promisePrice;
	}
	public void setPromisePrice(double promisePrice) {
		this.promisePrice = promisePrice;
	}
	public String getStepPrice() {
		return stepPrice;
	}
	public void setStepPrice(String stepPrice) {
		this.stepPrice = stepPrice;
	}
	public String getGoodsImage() {
		return goodsImage;
	}
	public void setGoodsImage(String goodsImage) {
		this.goodsImage = goodsImage;
	}
}
