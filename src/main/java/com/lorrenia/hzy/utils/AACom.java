package com.lorrenia.hzy.utils;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.lorrenia.hzy.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.ShareBoardConfig;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 公共方法：Gson、判空、分享、圆形头像
 */
public class AACom {

    private static final Gson GSON = new Gson();

    public static Gson getGson() {
        return GSON;
    }

    /** null、空串、"null" 都算空 */
    public static boolean isEmpty(String str) {
        return TextUtils.isEmpty(str) || "null".equals(str);
    }

    /** 打开分享面板，分享标题、描述、链接和图片（有图时） */
    public static void showShare(final Activity activity, String title, String text, String url, String imageUrl) {
        ShareBoardConfig config = new ShareBoardConfig();
        config.setTitleVisibility(false);
        config.setIndicatorVisibility(false);
        config.setShareboardBackgroundColor(0xffffffff);
        StringBuilder content = new StringBuilder(title == null ? "" : title);
        if (!isEmpty(text)) {
            content.append('\n').append(text);
        }
        content.append('\n').append(url);
        ShareAction action = new ShareAction(activity).withText(content.toString());
        if (!isEmpty(imageUrl)) {
            action.withMedia(new UMImage(activity, imageUrl));
        }
        action.setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA)
                .setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA platform) {
                    }

                    @Override
                    public void onResult(SHARE_MEDIA platform) {
                        AAToast.toastShow(activity, "分享成功");
                    }

                    @Override
                    public void onError(SHARE_MEDIA platform, Throwable t) {
                        AAToast.toastShow(activity, "分享失败");
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA platform) {
                        AAToast.toastShow(activity, "分享已取消");
                    }
                }).open(config);
    }

    /** 圆形头像，失败时显示默认头像 */
    public static void displayHeaderImage(ImageView imageView, String url) {
        ImageOptions options = new ImageOptions.Builder()
                .setCircular(true)
                .setLoadingDrawableId(R.drawable.default_person)
                .setFailureDrawableId(R.drawable.default_person)
                .build();
        x.image().bind(imageView, url, options);
    }
}
