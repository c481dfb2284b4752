// Stand-in for JPush JPushInterface: the push service is not rebuilt, so nothing registers.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
    }

    public static void resumePush(Context context) {
    }

    public static void setDefaultPushNotificationBuilder(BasicPushNotificationBuilder builder) {
    }

    /** 没有推送服务, 所以没有注册 id */
    public static String getRegistrationID(Context context) {
        return "";
    }
}
