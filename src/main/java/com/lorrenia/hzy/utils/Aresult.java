/*
 * Holds a ret code and a msg text as public strings.
 */
package com.lorrenia.hzy.utils;

public class Aresult {
    public String ret;
    public String msg;
}
