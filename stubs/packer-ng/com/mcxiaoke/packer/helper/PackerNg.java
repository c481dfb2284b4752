// Stand-in for packer-ng-plugin's PackerNg helper: no channel is packed into this build.
package com.mcxiaoke.packer.helper;

import android.content.Context;

public final class PackerNg {
    public static String getChannel(Context context) {
        return "";
    }
}
