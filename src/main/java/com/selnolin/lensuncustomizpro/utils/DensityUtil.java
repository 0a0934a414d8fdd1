/*
 * Converts pixels to dp with the system display density, independent of any Activity's
 * configuration.
 */
package com.selnolin.lensuncustomizpro.utils;

import android.content.res.Resources;

/**
 * 尺寸转换工具类. There is no Context argument, so the system display metrics are used.
 */
public class DensityUtil {

    /**
     * Pixels to dp, rounded to the nearest whole dp.
     */
    public static int px2dp(int px) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds: 75 px at density 2.0 gives 37.5 + 0.5 = 38.
        return (int) (px / density + 0.5f);
    }
}
