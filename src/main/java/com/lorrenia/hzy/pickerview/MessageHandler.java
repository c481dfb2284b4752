/*
 * Handles the picker's timer messages on the handler's looper thread, so view calls sent from
 * Timer threads run there.
 */
package com.lorrenia.hzy.pickerview;

import android.os.Handler;
import android.os.Message;

/**
 * 滑动效果相关操作
 */
final class MessageHandler extends Handler {
    final LoopView loopView;

    MessageHandler(LoopView loopview) {
        this.loopView = loopview;
    }

    public final void handleMessage(Message paramMessage) {
        // 1000: 重绘, 2000: 滑动结束, 3000: 选中项
        if (paramMessage.what == 1000) {
            loopView.invalidate();
        }

        // This is a separate if, so a 1000 message only redraws.
        if (paramMessage.what == 2000) {
            loopView.smoothScroll(loopView);
        } else if (paramMessage.what == 3000) {
            loopView.onItemSelected();
        }
        super.handleMessage(paramMessage);
    }

}
