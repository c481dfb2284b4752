/*
 * Gathers what an order submission carries: the total amount, the points needed and held, the cart
 * goods, a default address, two coupon lists, and the shipping fee, shipping limit and order
 * amount limit. Each field is set and read through plain accessors with no computation, so the
 * caller must fill in totals and fees. Lists are stored by reference, so changes made through a
 * returned list show up in the bean.
 */
package com.lorrenia.hzy.bean;

import java.util.ArrayList;

public class ShopingCarSubmitBean {
	/**
	 * amount is a double, so totals built from it carry floating-point rounding.
	 */
	private double amount;
	private int points;
	private int userPoints;
	/**
	 * The lists stay null until their setters run, so iterating getGoodsList() on a new bean
	 * throws NullPointerException.
	 */
	private ArrayList<ShoppingCarBean> goodsList;
	private MyAddressBean defaultAddr;
	private ArrayList<ElectricCouponBean_Item> ecard;
	private ArrayList<ElectricCouponBean_Item> voucher;
	/**
	 * shipFee and shipLimit are ints, while shipFee2 and orderAmountLimit are doubles, so code
	 * that reads both fees handles two types.
	 */
	private int shipFee;
	private int shipLimit;
	private double orderAmountLimit;
	private double shipFee2;
	
	
	public double getAmount() {
		return amount;
	}
	public void setAmount(double amount) {
		this.amount = amount;
	}
	public int getPoints() {
		return points;
	}
	public void setPoints(int points) {
		this.points = points;
	}
	public int getUserPoints() {
		return userPoints;
	}
	public void setUserPoints(int userPoints) {
		this.userPoints = userPoints;
	}
	public ArrayList<ShoppingCarBean> getGoodsList() {
		return goodsList;
	}
	public void setGoodsList(ArrayList<ShoppingCarBean> goodsList) {
		this.goodsList = goodsList;
	}
	public MyAddressBean getDefaultAddr() {
		return defaultAddr;
	}
	public void setDefaultAddr(MyAddressBean defaultAddr) {
		this.defaultAddr = defaultAddr;
	}
	public ArrayList<ElectricCouponBean_Item> getEcard() {
		return ecard;
	}
	public void setEcard(ArrayList<ElectricCouponBean_Item> ecard) {
		this.ecard = ecard;
	}
	public ArrayList<ElectricCouponBean_Item> getVoucher() {
		return voucher;
	}
	public void setVoucher(ArrayList<ElectricCouponBean_Item> voucher) {
		this.voucher = voucher;
	}
	public int getShipFee() {
		return shipFee;
	}
	public void setShipFee(int shipFee) {
		this.shipFee = shipFee;
	}
	public int getShipLimit() {
		return shipLimit;
	}
	public void setShipLimit(int shipLimit) {
		this.shipLimit = shipLimit;
	}
	public double getOrderAmountLimit() {
		return orderAmountLimit;
	}
	public void setOrderAmountLimit(double orderAmountLimit) {
		this.orderAmountLimit = orderAmountLimit;
	}
	public double getShipFee2() {
		return shipFee2;
	}
	public void setShipFee2(double shipFee2) {
		this.shipFee2 = shipFee2;
	}
	
	
}
