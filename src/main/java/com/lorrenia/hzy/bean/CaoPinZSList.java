/*
 * Serializable holder for one category with its goods list in cplwPage. isRed is a plain public
 * flag that is false by default.
 */
package com.lorrenia.hzy.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class CaoPinZSList implements Serializable{
    public int id;
   public String gcName;
   public int gcParentId;

    public boolean isRed;
    public String gcIcon;
    public int gcSort;
    public int gcNagcShowme;

    public ArrayList<NewGoodsBean> cplwPage;


}
