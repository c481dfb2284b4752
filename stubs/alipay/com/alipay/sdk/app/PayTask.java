// Stand-in for the Alipay SDK PayTask: there is no Alipay here, so every payment comes back unpaid
// (6001, cancelled). Only test code may set paidForTests to get the success answer (9000).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    public static boolean paidForTests;

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean isShowPayLoading) {
        if (paidForTests) return "resultStatus={9000};memo={};result={}";
        return "resultStatus={6001};memo={用户中途取消};result={}";
    }
}
