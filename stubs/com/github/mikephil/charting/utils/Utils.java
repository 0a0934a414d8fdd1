/* Stand-in for the unserved MPAndroidChart library (package com.github.mikephil.charting): only the members
   this app calls, doing their work on the Android framework. */
package com.github.mikephil.charting.utils;

import android.os.Build;

public final class Utils {

    private Utils() {
    }

    public static int getSDKInt() {
        return Build.VERSION.SDK_INT;
    }
}
