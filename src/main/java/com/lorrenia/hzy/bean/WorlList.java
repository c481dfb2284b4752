package com.lorrenia.hzy.bean;

import java.io.Serializable;

/**
 * 创作bean
 */

public class WorlList implements Serializable {

}
