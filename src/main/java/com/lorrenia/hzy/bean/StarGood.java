/*
 * Holds one featured-goods entry: its own id, the goodsId it points to, a rank and an image.
 */
package com.lorrenia.hzy.bean;

import java.io.Serializable;

public class StarGood implements Serializable {
	public int id, goodsId, rank;
	public String goodsImage;
}
