// Stand-in for the UnionPay UPPayAssistEx: the payment plugin is never installed here, so payments
// do not start and installing it does nothing.
package com.unionpay;

import android.content.Context;
import android.util.Log;

public class UPPayAssistEx {
    /** 银联支付控件未安装 */
    private static final int PLUGIN_NOT_FOUND = -1;

    public static int startPay(Context context, String spId, String sysProvider, String orderInfo, String mode) {
        return PLUGIN_NOT_FOUND;
    }

    public static void installUPPayPlugin(Context context) {
        Log.i("UPPayAssistEx", "UnionPay plugin is not available");
    }
}
