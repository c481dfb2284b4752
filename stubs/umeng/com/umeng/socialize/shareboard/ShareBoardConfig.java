// Stand-in for Umeng ShareBoardConfig: the share board is never shown, so its look settings change nothing.
package com.umeng.socialize.shareboard;

public class ShareBoardConfig {
    public ShareBoardConfig setTitleVisibility(boolean visible) {
        return this;
    }

    public ShareBoardConfig setIndicatorVisibility(boolean visible) {
        return this;
    }

    public ShareBoardConfig setShareboardBackgroundColor(int color) {
        return this;
    }
}
