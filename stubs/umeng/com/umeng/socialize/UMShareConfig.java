// Stand-in for Umeng UMShareConfig: sign-in is not rebuilt, so the setting changes nothing.
package com.umeng.socialize;

public class UMShareConfig {
    public UMShareConfig isNeedAuthOnGetUserInfo(boolean need) {
        return this;
    }
}
