// Stand-in for RongCloud IMLib 2.x RongIMClient: the callback types and error code the app uses.
package io.rong.imlib;

public class RongIMClient {
    public enum ErrorCode {
        /** 没有可连接的聊天服务 */
        RC_NET_UNAVAILABLE
    }

    public abstract static class ConnectCallback {
        public abstract void onTokenIncorrect();

        public abstract void onSuccess(String userId);

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class CreateDiscussionCallback {
        public abstract void onSuccess(String discussionId);

        public abstract void onError(ErrorCode errorCode);
    }
}
