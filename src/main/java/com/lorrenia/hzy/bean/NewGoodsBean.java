/*
 * Holds one product list entry as public fields. The prices are floats, and the counts, points and
 * id are ints.
 */
package com.lorrenia.hzy.bean;

import java.io.Serializable;

public class NewGoodsBean implements Serializable {

	public  String goodsName, goodsImage, madeType;
	public float goodsPrice, goodsPromisePrice;
	public int goodsPoints, saleNum, id, collectNum;
	
	public boolean isfollow;
}
