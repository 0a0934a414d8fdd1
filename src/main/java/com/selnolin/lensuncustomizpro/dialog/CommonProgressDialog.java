/*
 * Keeps a ProgressDialog's bar updates on the main thread. setMax and setProgress run directly
 * when called there, and otherwise post the same call to the main looper, so a worker thread may
 * drive the bar. Posted updates run in the order they were posted, after any work already queued.
 */
package com.selnolin.lensuncustomizpro.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Progress dialog for the APK download. The download thread calls setMax and setProgress, so
 * both are moved onto the main thread.
 */
public class CommonProgressDialog extends ProgressDialog {

    /**
     * Bound to the main looper whatever thread builds the dialog, so posts always land on the UI
     * thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public CommonProgressDialog(Context context) {
        super(context);
    }

    @Override
    public void setMax(final int max) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.setMax(max);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    CommonProgressDialog.super.setMax(max);
                }
            });
        }
    }

    @Override
    public void setProgress(final int value) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.setProgress(value);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    CommonProgressDialog.super.setProgress(value);
                }
            });
        }
    }
}
