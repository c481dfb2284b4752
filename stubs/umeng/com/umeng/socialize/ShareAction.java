// Stand-in for Umeng ShareAction 6.x: sharing is not rebuilt, so opening the share board keeps
// what the share was given (as the last one opened) and reports a cancelled share to the app's listener.
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.ShareBoardConfig;

public class ShareAction {
    /** The share last opened on the board. */
    public static ShareAction lastOpened;
    /** What the share carries: its text, and its image (null if it was given none). */
    public String text;
    public UMImage image;
    private SHARE_MEDIA[] displayList = new SHARE_MEDIA[0];
    private UMShareListener listener;

    public ShareAction(Activity activity) {
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        this.image = image;
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        displayList = list;
        return this;
    }

    public ShareAction setCallback(UMShareListener shareListener) {
        listener = shareListener;
        return this;
    }

    public void open(ShareBoardConfig config) {
        lastOpened = this;
        if (listener != null) listener.onCancel(displayList.length > 0 ? displayList[0] : null);
    }
}
