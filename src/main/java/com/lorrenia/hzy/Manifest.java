/*
 * Holds the custom permission name the app uses for JPush messages as a constant.
 */
package com.lorrenia.hzy;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.lorrenia.hzy.permission.JPUSH_MESSAGE";
  }
}
