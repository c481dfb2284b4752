/*
 * Background service with two jobs chosen by intent extras. "checkversion" calls the version API
 * and broadcasts "CheckVersion" when ret is not "0". Then, only for a logged-in user, it chains to
 * checkBootPack, which broadcasts "CheckBootPack" when the returned voucher list is non-empty.
 * "updateurl" downloads a package to the cache directory with xUtils and opens the system
 * installer. Each path calls stopSelf(startId) in its last onFinished, so the version and
 * red-packet requests run one after the other.
 */
package com.lorrenia.hzy.activity;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import com.lorrenia.hzy.bean.VoucherList;
import com.lorrenia.hzy.utils.AACom;
import com.lorrenia.hzy.utils.AAPath;
import com.lorrenia.hzy.utils.AAToast;
import com.lorrenia.hzy.utils.Ahttp;
import com.lorrenia.hzy.utils.ArequestCallBack;
import com.lorrenia.hzy.utils.ConInterface;
import com.lorrenia.hzy.utils.Contants;
import com.lorrenia.hzy.utils.SpUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 版本服务。
 * "checkversion"：检查新版本，有新版时发广播 "CheckVersion"（"versionBean"）；
 * 已登录时领取开机红包，领到优惠券时发广播 "CheckBootPack"（"vouchers"），两者都由 MainActivity 弹框。
 * "updateurl"：下载该地址的安装包并打开安装
 */
public class AppUpdateService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only non-null is tested, so any value triggers the check, and "checkversion" wins if
        // both extras are present.
        if (intent != null && intent.getStringExtra("checkversion") != null) {
            checkVersion(startId);
        } else if (intent != null && intent.getStringExtra("updateurl") != null) {
            downloadApk(intent.getStringExtra("updateurl"), startId);
        } else {
            stopSelf(startId);
        }
        // The system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }

    /** 检测新版本；ret 为 "0" 表示已是最新版本。之后已登录时领取开机红包 */
    private void checkVersion(final int startId) {
        Ahttp httpRequest = new Ahttp(ConInterface.GetVersion, "", null);
        httpRequest.send(new ArequestCallBack<String>(httpRequest) {
            @Override
            public void onSuccess(String responseInfo) {
                super.onSuccess(responseInfo);
                // Any ret other than "0" sends the broadcast, and data is passed on unchanged
                // under "versionBean".
                if (!aresult.ret.equals("0")) {
                    Intent intent = new Intent("CheckVersion");
                    intent.putExtra("versionBean", data);
                    sendBroadcast(intent);
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // Chained from onFinished, so the red-packet request starts only after the version
                // request is done. It inherits startId, so the service stops only at the end of
                // the chain.
                if (SpUtils.getBool(AppUpdateService.this, "is_login")) {
                    checkBootPack(startId);
                } else {
                    stopSelf(startId);
                }
            }
        });
    }

    /** 领取开机红包 */
    private void checkBootPack(final int startId) {
        JSONObject ob = new JSONObject();
        try {
            // If put throws, the request goes out with an empty JSON object.
            ob.put("userId", SpUtils.getUserInfo(this).getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Ahttp httpRequest = new Ahttp(Contants.issue, ob.toString(), "");
        httpRequest.send(new ArequestCallBack<String>(httpRequest) {
            @Override
            public void onSuccess(String responseInfo) {
                super.onSuccess(responseInfo);
                if (!isError) {
                    VoucherList voucherList = AACom.getGson().fromJson(responseInfo, VoucherList.class);
                    // Null data, a null list and an empty list all send nothing. A list with at
                    // least one voucher is serialized back to a JSON string under "vouchers".
                    if (voucherList.data != null && voucherList.data.vouchers != null && voucherList.data.vouchers.size() > 0) {
                        Intent intent = new Intent("CheckBootPack");
                        intent.putExtra("vouchers", AACom.getGson().toJson(voucherList.data.vouchers));
                        sendBroadcast(intent);
                    }
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                stopSelf(startId);
            }
        });
    }

    /** 下载安装包，完成后打开系统安装界面 */
    private void downloadApk(String url, final int startId) {
        RequestParams params = new RequestParams(url);
        // Uses a 60000 ms connect timeout. Auto-resume lets xUtils continue a partly downloaded
        // file instead of starting over.
        params.setConnectTimeout(60000);
        params.setAutoResume(true);
        // The file name is fixed, so every download writes to the same update.apk in the cache
        // files path.
        params.setSaveFilePath(AAPath.getCacheFilesPath() + File.separator + "update.apk");
        x.http().get(params, new Callback.CommonCallback<File>() {
            @Override
            public void onSuccess(File result) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // NEW_TASK is required because this activity is started from a Service, which has
                // no task of its own.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(Uri.fromFile(result), "application/vnd.android.package-archive");
                startActivity(intent);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                AAToast.toastShow(AppUpdateService.this, "下载失败");
            }

            // Cancellation does nothing here; onFinished still stops the service.
            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // xUtils calls onFinished after success, error or cancel, so every download ends
                // by stopping this start request.
                stopSelf(startId);
            }
        });
    }
}
