package com.lorrenia.hzy.utils;

import android.support.v4.content.FileProvider;

/**
 * 为bugly定义的自定义provider
 */
public class BuglyFileProvider extends FileProvider{
}
