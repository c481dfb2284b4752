/*
 * Initializes the app's third-party libraries whenever the Application is created: Umeng analytics
 * only in the main process, plus Tinker patching, xUtils, share platform keys, JPush, RongIM and
 * Universal Image Loader. onCreate sets the static mContext first, because isAppMainProcess reads
 * it through getAppNameByPID to look up the current process name. initImageLoader and
 * isAppMainProcess are static.
 */
package com.lorrenia.hzy;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.os.Build;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.lorrenia.hzy.utils.AAMethod;
import com.lorrenia.hzy.utils.Contants;
import com.mcxiaoke.packer.helper.PackerNg;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.tencent.tinker.loader.app.ApplicationLike;
import com.tinkerpatch.sdk.TinkerPatch;
import com.tinkerpatch.sdk.loader.TinkerPatchApplicationLike;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;

import io.rong.imkit.RongIM;

import org.xutils.x;

public class BaseApplication extends Application {
    /**
     * Holds the ApplicationLike handed to TinkerPatch.init.
     */
    private ApplicationLike tinkerApplicationLike = null;

    /**
     * Static so the static isAppMainProcess can reach a Context; it is null until onCreate runs.
     */
    private static Context mContext;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come before isAppMainProcess: with a null context, getAppNameByPID throws, the
        // catch keeps ret true, and every process would count as the main one.
        mContext=this;
        // Application.onCreate runs in each process of the app, so this check limits analytics
        // setup to the main process while everything below runs in all of them.
        if(isAppMainProcess()){
            UMConfigure.init(this,"",getChannel(),UMConfigure.DEVICE_TYPE_PHONE,null);
            Log.i("devlog", "onCreate: "+getChannel());
        }
        tinkerApplicationLike = TinkerPatchApplicationLike.getTinkerPatchApplicationLike();
        // Patches are fetched every 3 hours, and rollback and restart after patching wait until
        // the screen turns off.
        TinkerPatch.init(tinkerApplicationLike)
                .reflectPatchLibrary()
                .setPatchRollbackOnScreenOff(true)
                .setPatchRestartOnSrceenOff(true)
                .setFetchPatchIntervalByHours(3);
        // Starts the fetch and polling, so it has to follow init, which sets the interval it uses.
        TinkerPatch.with().fetchPatchUpdateAndPollWithInterval();
        Contants.MyVersionName = AAMethod.getVersionName(this);

        x.Ext.init(this);
        x.Ext.setDebug(false); // 是否输出debug日志


        PlatformConfig.setWeixin("", "");
        //微博 appkey appsecret
        PlatformConfig.setSinaWeibo("",
                "", "http://sns.whalecloud.com");
        // QQ和Qzone appid appkey
        PlatformConfig.setQQZone("", "");

        initJpush();
        //融云
        RongIM.init(this);
        initImageLoader(getApplicationContext());

        // > 7.0
        if (Build.VERSION.SDK_INT >= 24) {
            // This builder has no detections enabled, so the policy set below replaces any earlier
            // VM policy with one that checks nothing.
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();

            StrictMode.setVmPolicy(builder.build());
        }
    }


    /**
     * The channel is read from the APK by PackerNg; onCreate calls this twice, once for analytics
     * and once for the log line.
     */
    private String getChannel(){
        return PackerNg.getChannel(this);
    }
    /**
     * 初始化JPush 推送
     */
    public void initJpush() {
        JPushInterface.setDebugMode(true); 	// 设置开启日志,发布时请关闭日志
        JPushInterface.init(getApplicationContext());     		// 初始化 JPush
        JPushInterface.resumePush(getApplicationContext());

        BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(
                getApplicationContext());
        // The status-bar icon used for notifications shown through this builder.
        builder.statusBarDrawable = R.drawable.notification_alert;
        builder.notificationFlags = Notification.FLAG_AUTO_CANCEL;  //设置为点击后自动消失
        builder.notificationDefaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;  //设置为铃声、震动与指示灯都要
        // Registered as the default, so it applies to notifications that do not name a builder of
        // their own.
        JPushInterface.setDefaultPushNotificationBuilder(builder);

    }
    //初始化图片加载框架
    public static void initImageLoader(Context context) {
        // This configuration tuning is custom. You can tune every option, you may tune some of them,
        // or you can create default configuration by
        //  ImageLoaderConfiguration.createDefault(this);
        // method.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2).denyCacheImageMultipleSizesInMemory().discCacheFileNameGenerator(new Md5FileNameGenerator()).tasksProcessingOrder(QueueProcessingType.LIFO)
                .writeDebugLogs() // Remove for release app
                .build();
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
    }




   //判斷是否為app主進程
   private static final String PROCESS_NAME = "";
    /**
     * Scans running processes linearly and returns the first name whose pid matches, or an empty
     * string when none match.
     */
    public static String getAppNameByPID(Context context, int pid) {
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo processInfo : mActivityManager.getRunningAppProcesses()) {
            if (processInfo.pid == pid) {
                return processInfo.processName;
            }
        }
        return "";
    }
    /**
     * Returns false only when a non-empty process name is found and it differs from PROCESS_NAME,
     * ignoring case; a failed lookup or any exception leaves it true.
     */
    public static boolean isAppMainProcess() {
        boolean ret = true;
        try {
            int pid = android.os.Process.myPid();
            String processName = getAppNameByPID(mContext, pid);
            if (!TextUtils.isEmpty(processName) && !PROCESS_NAME.equalsIgnoreCase(processName)) {
                ret = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }


}
