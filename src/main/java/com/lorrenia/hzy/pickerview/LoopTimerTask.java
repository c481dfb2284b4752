/*
 * Runs a fling on a LoopView as a repeating Timer task. Each run shifts totalScrollY by
 * speed*10/1000 pixels, eases speed 20 toward zero and sends 1000 to the view's handler to redraw.
 * The first run clamps the start velocity to ±2000. Once |speed| falls to 20 or less, the timer is
 * cancelled and 2000 is sent so the view settles.
 */
package com.lorrenia.hzy.pickerview;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 惯性滑动
 */
final class LoopTimerTask extends TimerTask {

    float speed;

    final LoopView loopView;

    final Timer timer;

    final float startVelocity;

    LoopTimerTask(LoopView loopview, float startVelocity, Timer timer) {
        loopView = loopview;
        this.startVelocity = startVelocity;
        this.timer = timer;

        // 未初始化标记
        speed = 2.147484E9F;
    }

    public final void run() {
        if (this.speed == 2.147484E9F) {
            if (Math.abs(startVelocity) > 2000.0F) {
                if (startVelocity > 0.0F) {
                    this.speed = 2000.0F;
                } else {
                    this.speed = -2000.0F;
                }
            } else {
                this.speed = startVelocity;
            }
        }
        if ((Math.abs(this.speed) >= 0.0F) && (Math.abs(this.speed) <= 20.0F)) {
            this.timer.cancel();
            // 滑动结束
            this.loopView.handler.sendEmptyMessage(2000);
            return;
        }
        // At speed 2000 this is 20 pixels per run; at 150 it truncates from 1.5 to 1.
        int i = (int) (this.speed * 10.0F / 1000.0F);
        loopView.totalScrollY -= i;
        // Without looping, the scroll is clamped between the first and last item. Speed becomes
        // ±40, which the decay below cuts to ±20, so the next run stops.
        if (!this.loopView.isLoop) {
            if (this.loopView.totalScrollY <= (int) (-this.loopView.positon
                    * (this.loopView.lineSpacingMultiplier * this.loopView.maxTextHeight))) {
                this.speed = 40.0F;
                loopView.totalScrollY = (int) (-this.loopView.positon * (this.loopView.lineSpacingMultiplier
                        * this.loopView.maxTextHeight));
            } else if (loopView.totalScrollY >= (int) ((this.loopView.arrayList.size() - 1
                    - this.loopView.positon) * (this.loopView.lineSpacingMultiplier * this.loopView.maxTextHeight))) {
                loopView.totalScrollY = (int) ((this.loopView.arrayList.size() - 1
                        - this.loopView.positon) * (this.loopView.lineSpacingMultiplier * this.loopView.maxTextHeight));
                this.speed = (-40.0F);
            }
        }
        if (this.speed < 0.0F) {
            this.speed += 20.0F;
        } else {
            this.speed -= 20.0F;
        }
        // 重绘
        this.loopView.handler.sendEmptyMessage(1000);
    }
}
