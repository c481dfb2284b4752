// Stand-in for Umeng ShareAction 6.x: sharing is not rebuilt, so opening the share board reports
// a cancelled share to the app's listener.
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.shareboard.ShareBoardConfig;

public class ShareAction {
    private SHARE_MEDIA[] displayList = new SHARE_MEDIA[0];
    private UMShareListener listener;

    public ShareAction(Activity activity) {
    }

    public ShareAction withText(String text) {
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
        if (listener != null) listener.onCancel(displayList.length > 0 ? displayList[0] : null);
    }
}
