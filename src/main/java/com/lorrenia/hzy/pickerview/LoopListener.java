/*
 * Single-method callback, onItemSelect, that receives one int argument.
 */
package com.lorrenia.hzy.pickerview;

public interface LoopListener {

     void onItemSelect(int paramInt);

}
