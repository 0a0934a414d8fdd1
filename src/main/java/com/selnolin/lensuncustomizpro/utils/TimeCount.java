package com.selnolin.lensuncustomizpro.utils;

import android.os.CountDownTimer;

/**
 * Countdown timer that notifies an optional listener when time runs out. Ticks do nothing, and a
 * null listener makes finishing silent.
 */
public class TimeCount extends CountDownTimer {
    public TimeCount(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    @Override
    public void onTick(long millisUntilFinished) {

    }

    @Override
    public void onFinish() {
        // The listener may be unset, or set after start. The check uses whatever value the field
        // holds when the countdown ends.
        if(onCountDownListener!=null) {
            onCountDownListener.onFinishListener();
        }
    }

    public OnCountDownListener onCountDownListener;

    public OnCountDownListener getOnCountDownListener() {
        return onCountDownListener;
    }

    public void setOnCountDownListener(OnCountDownListener onCountDownListener) {
        this.onCountDownListener = onCountDownListener;
    }
    public interface OnCountDownListener {
        public void onFinishListener();
    }
}
