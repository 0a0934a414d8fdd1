/*
 * Debug-gated wrapper around android.util.Log. Every method adds the AUTHOR prefix to its message
 * and logs only while isDebug is true, and debug() switches that flag for all callers at runtime.
 */
package com.selnolin.lensuncustomizpro.nohttp;

import android.text.TextUtils;

/**
 * 日志打印
 *
 */
public class Log {

    private static final String AUTHOR = "请求成功 -->";
    /**
     * Static and shared by every caller; defaults to true.
     */
    private static boolean isDebug = true;

    public static void debug(boolean debug) {
        isDebug = debug;
    }

    public static void d(String tag, String msg) {
        if (isDebug) {
            android.util.Log.d(tag, AUTHOR + msg);
        }
    }

    public static void i(String tag, String msg) {
        if (isDebug) {
            android.util.Log.i(tag, AUTHOR + msg);
        }
    }

    /**
     * 输出格式化的JSON字符串。
     * @param json
     */
    public static void iJsonFormat(String tag, String json, boolean isPrintRawJson) {
        // TextUtils.isEmpty treats null the same as an empty string, so neither is logged or
        // formatted.
        if (isDebug && !TextUtils.isEmpty(json)) {
            if (isPrintRawJson)
                android.util.Log.i(tag, AUTHOR + json);
            // The text passes through StringUtils.convertUnicode before JsonUtils.format adds line
            // breaks, and the formatted result is logged starting on its own line.
            String jsonPlainString = StringUtils.convertUnicode(json);
            jsonPlainString = JsonUtils.format(jsonPlainString);
            android.util.Log.i(tag, AUTHOR + "\n" + jsonPlainString);
        }
    }

    public static void w(String tag, String msg) {
        if (isDebug) {
            android.util.Log.w(tag, AUTHOR + msg);
        }
    }

    public static void e(String tag, String msg) {
        if (isDebug) {
            android.util.Log.e(tag, AUTHOR + msg);
        }
    }

}
