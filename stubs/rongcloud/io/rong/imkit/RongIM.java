// Stand-in for RongCloud IMKit 2.x RongIM: chat is a service that is not rebuilt. Connecting and
// creating a discussion report an error through the app's callbacks; only test code may set
// connectedUserIdForTests to have them succeed. Opening a chat or the conversation list starts the
// app's own screens through the rong:// intents of its manifest, as IMKit does.
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

import java.util.List;
import java.util.UUID;

public class RongIM {
    private static final String TAG = "RongIM";
    private static final RongIM INSTANCE = new RongIM();
    /** Set only by tests: connect succeeds as this user, and discussions can be created. */
    public static String connectedUserIdForTests;
    /** The token of the last connect. */
    public static String lastToken;

    public interface UserInfoProvider {
        UserInfo getUserInfo(String userId);
    }

    public static void init(Context context) {
    }

    public static RongIM getInstance() {
        return INSTANCE;
    }

    public static void connect(String token, RongIMClient.ConnectCallback callback) {
        lastToken = token;
        if (connectedUserIdForTests != null) {
            callback.onSuccess(connectedUserIdForTests);
        } else {
            callback.onError(RongIMClient.ErrorCode.RC_NET_UNAVAILABLE);
        }
    }

    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
    }

    public void startPrivateChat(Context context, String targetUserId, String title) {
        startConversation(context, "private", targetUserId, title);
    }

    public void startDiscussionChat(Context context, String targetDiscussionId, String title) {
        startConversation(context, "discussion", targetDiscussionId, title);
    }

    public void startConversationList(Context context) {
        start(context, Uri.parse("rong://" + context.getPackageName()).buildUpon()
                .appendPath("conversationlist").build());
    }

    public void createDiscussion(String name, List<String> userIdList, RongIMClient.CreateDiscussionCallback callback) {
        if (connectedUserIdForTests != null) {
            callback.onSuccess(UUID.randomUUID().toString());
        } else {
            callback.onError(RongIMClient.ErrorCode.RC_NET_UNAVAILABLE);
        }
    }

    private static void startConversation(Context context, String type, String targetId, String title) {
        start(context, Uri.parse("rong://" + context.getPackageName()).buildUpon()
                .appendPath("conversation").appendPath(type)
                .appendQueryParameter("targetId", targetId).appendQueryParameter("title", title).build());
    }

    private static void start(Context context, Uri uri) {
        Log.i(TAG, "open " + uri);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri).setPackage(context.getPackageName());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
