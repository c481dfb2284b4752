// Stand-in for TinkerPatch's TinkerPatchApplicationLike: no patch loader runs, so there is one plain delegate.
package com.tinkerpatch.sdk.loader;

import com.tencent.tinker.loader.app.ApplicationLike;

public class TinkerPatchApplicationLike extends ApplicationLike {
    private static final TinkerPatchApplicationLike INSTANCE = new TinkerPatchApplicationLike();

    public static ApplicationLike getTinkerPatchApplicationLike() {
        return INSTANCE;
    }
}
