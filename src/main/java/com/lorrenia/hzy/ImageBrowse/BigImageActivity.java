package com.lorrenia.hzy.ImageBrowse;

/**
 * 作品、他说、需求附件的大图：与 ImagePagerActivity 相同的看图页，调用方传的是相对路径
 */
public class BigImageActivity extends ImagePagerActivity {
}
