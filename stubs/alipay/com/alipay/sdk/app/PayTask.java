// Stand-in for the Alipay SDK PayTask: there is no Alipay here, so every payment comes back unpaid
// (6001, cancelled). Only test code may set paidForTests to get the success answer (9000); then,
// as Alipay's server would, it first tells the merchant's server through the order string's
// notify_url (out_trade_no, total_amount, trade_status=TRADE_SUCCESS).
package com.alipay.sdk.app;

import android.app.Activity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class PayTask {
    public static boolean paidForTests;

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean isShowPayLoading) {
        if (paidForTests && notifyPaid(orderInfo)) return "resultStatus={9000};memo={};result={}";
        return "resultStatus={6001};memo={用户中途取消};result={}";
    }

    private static boolean notifyPaid(String orderInfo) {
        try {
            Map<String, String> p = new HashMap<>();
            for (String kv : String.valueOf(orderInfo).split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) p.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
            if (p.get("notify_url") == null) return false;
            String body = "out_trade_no=" + URLEncoder.encode(String.valueOf(p.get("out_trade_no")), "UTF-8")
                    + "&total_amount=" + URLEncoder.encode(String.valueOf(p.get("total_amount")), "UTF-8")
                    + "&trade_status=TRADE_SUCCESS";
            HttpURLConnection c = (HttpURLConnection) new URL(p.get("notify_url")).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream o = c.getOutputStream()) {
                o.write(body.getBytes("UTF-8"));
            }
            return c.getResponseCode() == 200 && new String(readAll(c), "UTF-8").contains("\"ret\":1");
        } catch (Exception e) {
            return false;
        }
    }

    private static byte[] readAll(HttpURLConnection c) throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        try (java.io.InputStream in = c.getInputStream()) {
            byte[] b = new byte[1024];
            for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
        }
        return out.toByteArray();
    }
}
