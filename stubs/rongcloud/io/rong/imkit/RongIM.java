// Stand-in for RongCloud IMKit 2.x RongIM: chat is a service that is not rebuilt. Connecting and
// creating a discussion report an error through the app's callbacks; chat screens are not opened.
package io.rong.imkit;

import android.content.Context;
import android.util.Log;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

import java.util.List;

public class RongIM {
    private static final String TAG = "RongIM";
    private static final RongIM INSTANCE = new RongIM();

    public interface UserInfoProvider {
        UserInfo getUserInfo(String userId);
    }

    public static void init(Context context) {
    }

    public static RongIM getInstance() {
        return INSTANCE;
    }

    public static void connect(String token, RongIMClient.ConnectCallback callback) {
        callback.onError(RongIMClient.ErrorCode.RC_NET_UNAVAILABLE);
    }

    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
    }

    public void startPrivateChat(Context context, String targetUserId, String title) {
        Log.i(TAG, "no chat service: private chat with " + targetUserId);
    }

    public void startDiscussionChat(Context context, String targetDiscussionId, String title) {
        Log.i(TAG, "no chat service: discussion " + targetDiscussionId);
    }

    public void startConversationList(Context context) {
        Log.i(TAG, "no chat service: conversation list");
    }

    public void createDiscussion(String name, List<String> userIdList, RongIMClient.CreateDiscussionCallback callback) {
        callback.onError(RongIMClient.ErrorCode.RC_NET_UNAVAILABLE);
    }
}
