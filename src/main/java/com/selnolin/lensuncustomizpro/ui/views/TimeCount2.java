/*
 * Drives a button through a countdown: the constructor records the text to restore, onTick
 * disables the button and shows whole seconds left at each interval, and onFinish enables it and
 * restores the text. As with any CountDownTimer, nothing runs until start() is called.
 */
package com.selnolin.lensuncustomizpro.ui.views;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * Countdown for a "get code" button: while it runs the button is disabled and shows the seconds
 * left, e.g. "59s"; when it ends the button is enabled again with its original text.
 */
public class TimeCount2 extends CountDownTimer {

    private TextView button;
    private CharSequence originalText;

    public TimeCount2(TextView button, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.button = button;
        // A countdown that was cancelled and replaced leaves its "59s" text on the disabled
        // button, so the text from before the first countdown is kept in the button's tag.
        if (!button.isEnabled() && button.getTag() instanceof CharSequence) {
            this.originalText = (CharSequence) button.getTag();
        } else {
            this.originalText = button.getText();
            button.setTag(originalText);
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {
        button.setEnabled(false);
        // Integer division truncates, so 59999 ms left shows "59s" and 999 ms shows "0s".
        button.setText(millisUntilFinished / 1000 + "s");
    }

    @Override
    public void onFinish() {
        // Reached only when a countdown runs out; a cancelled one never gets here, which is why
        // the tag keeps the earlier text.
        button.setEnabled(true);
        button.setText(originalText);
    }
}
