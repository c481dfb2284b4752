/*
 * Holds one browsing-history entry as public fields. All fields are Strings except the long
 * foot_time.
 */
package com.lorrenia.hzy.bean;

public class MineFrontPrintBean {
	public String id, user_id, goods_id, foot_price, foot_poString, 
					goods_image, goods_name, goodsPrice, sale_num,
					goodsPoStrings, goodsPromisePrice, madeType;
	public long foot_time;
}
