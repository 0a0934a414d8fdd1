/*
 * Logs messages at error level under one fixed tag.
 */
package com.selnolin.lensuncustomizpro.utils;

import android.util.Log;

/**
 * 日志工具类
 */
public class LogUtils {

    private static final String TAG = "LogUtils";

    public static void e(String msg) {
        // A null message logs as "null".
        Log.e(TAG, String.valueOf(msg));
    }
}
