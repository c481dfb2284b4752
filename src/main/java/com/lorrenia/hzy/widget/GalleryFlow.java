package com.lorrenia.hzy.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * Horizontal picture gallery (ShoppingMallFragment keeps a field of this type; the cover flow it
 * shows is FancyCoverFlow).
 */
public class GalleryFlow extends Gallery {

    public GalleryFlow(Context context) {
        super(context);
    }

    public GalleryFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
