/*
 * Scrolls the LoopView to targetIndex at a fixed 10 pixels per run as a Timer task. It sends 1000
 * to redraw after each step, then cancels the timer and sends 2000 once less than one pixel
 * remains.
 */
package com.lorrenia.hzy.pickerview;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 平滑滑动
 */
final class MyTimerTask extends TimerTask {

    float speed;

    float remainingDistance;

    final int targetIndex;

    final Timer timer;

    final LoopView loopView;

    MyTimerTask(LoopView loopview, int targetIndex, Timer timer) {
        loopView = loopview;
        this.targetIndex = targetIndex;
        this.timer = timer;

        // 未初始化标记
        remainingDistance = 2.147484E9F;
        speed = 0.0F;
    }

    public final void run() {
        if (this.remainingDistance == 2.147484E9F) {
            this.remainingDistance = ((this.targetIndex - LoopView.getSelectItem(loopView))
                    * this.loopView.lineSpacingMultiplier * loopView.maxTextHeight);
            // Speed takes the opposite sign to the distance, so subtracting the step from
            // totalScrollY moves toward the target while remainingDistance shrinks toward zero.
            if (this.targetIndex > LoopView.getSelectItem(loopView)) {
                this.speed = -1000.0F;
            } else {
                this.speed = 1000.0F;
            }
        }
        if (Math.abs(this.remainingDistance) < 1.0F) {
            this.timer.cancel();
            // 滑动结束
            loopView.handler.sendEmptyMessage(2000);
            return;
        }
        int i = (int) (this.speed * 10.0F / 1000.0F);

        int j = i;

        // Trims the last step: with 25 pixels left the steps are 10, 10, then 5, leaving 0.
        if (Math.abs(this.remainingDistance) < Math.abs(i)) {
            j = (int) -this.remainingDistance;
        }

        loopView.totalScrollY -= j;

        this.remainingDistance += j;

        // 重绘
        loopView.handler.sendEmptyMessage(1000);
    }
}
