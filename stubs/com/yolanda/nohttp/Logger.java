/* Stand-in for the unserved NoHttp 1.0.x library (package com.yolanda.nohttp): only the members this app
   calls, doing their work on the Android framework. */
package com.yolanda.nohttp;

import android.util.Log;

/**
 * Debug log of the HTTP layer, written through android.util.Log while debug is on.
 */
public class Logger {

    private static boolean debug = false;
    private static String tag = "NoHttp";

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static void setTag(String logTag) {
        tag = logTag;
    }

    public static void d(Throwable e, String msg) {
        if (debug)
            Log.d(tag, msg, e);
    }
}
