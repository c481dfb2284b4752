/*
 * Connects to RongIM with a token, but only in the app's main process. A process counts as main
 * when its name, found through ActivityManager by matching the current pid, equals the package
 * name. On a successful connection it registers the given user-info provider, shows a toast and
 * opens a private chat with user id "1". Errors are only logged.
 */
package com.lorrenia.hzy.rongyun.viewhelper;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import com.lorrenia.hzy.utils.AAToast;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.Iterator;
import java.util.List;

public class RongYunHepler {
    public static void ConnectRongyun(final Context context, String token, final RongIM.UserInfoProvider userInfoProvider) {
        // Android names the main process after the package by default, so extra processes skip the
        // connect call.
        if(context.getPackageName().equals(getAppName(context))){
            RongIM.connect(token, new RongIMClient.ConnectCallback() {
                @Override
                public void onTokenIncorrect() {
                }
                @Override
                public void onSuccess( String userid) {
                    RongIM.setUserInfoProvider(userInfoProvider,false);
                    Log.i("LoginActivity","--onSuccess"+ userid);
                    AAToast.toastShow((Activity) context,"连接成功");
                    RongIM.getInstance().startPrivateChat(context, "1", "客服");
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    Log.i("aa", "onError: "+errorCode);
                }
            });
        }
    }
    /**
     * Scans the running processes for the one whose pid matches this process and returns its name.
     * It returns null if no entry matches.
     */
    public static String getAppName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        String processName = null;
        List list = mActivityManager.getRunningAppProcesses();
        Iterator i = list.iterator();
        while (i.hasNext()) {
            ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) (i.next());
            try {
                if (info.pid == pid) {
                    processName = info.processName;
                    return processName ;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return processName;
    }
}
