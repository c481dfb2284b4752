/*
 * Pulls resultStatus and result out of a raw payment string when constructed; a null input leaves
 * both null.
 */
package com.lorrenia.hzy.bean;

/**
 * 支付宝支付结果，原始串形如 resultStatus={9000};memo={};result={...}
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(String rawResult) {
        if (rawResult == null) {
            return;
        }
        resultStatus = getValue(rawResult, "resultStatus");
        result = getValue(rawResult, "result");
    }

    /**
     * 取 key={value} 中的 value；value 以 "};" 或串尾的 "}" 结束，没有该 key 时返回 null
     */
    private static String getValue(String raw, String key) {
        String prefix = key + "={";
        // Past the start, a key counts only right after a ';', so a key such as "status" cannot
        // match inside "resultStatus={".
        int start = raw.startsWith(prefix) ? 0 : raw.indexOf(";" + prefix) + 1;
        if (start == 0 && !raw.startsWith(prefix)) {
            return null;
        }
        start += prefix.length();
        // For resultStatus={9000};memo={};result={ok}, result begins at 36, finds no later "};",
        // ends at the final '}' (38) and yields "ok".
        int end = raw.indexOf("};", start);
        if (end < 0) {
            end = raw.lastIndexOf('}');
        }
        return end < start ? null : raw.substring(start, end);
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
