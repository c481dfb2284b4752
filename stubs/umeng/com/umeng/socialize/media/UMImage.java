// Stand-in for Umeng UMImage: sharing is not rebuilt, so the image to share is kept as the address
// it was made from.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    /** The address of the image to share. */
    public final String url;

    public UMImage(Context context, String url) {
        this.url = url;
    }
}
