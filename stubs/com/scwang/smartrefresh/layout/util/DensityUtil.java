/* Stand-in for the unserved SmartRefreshLayout library (package com.scwang.smartrefresh.layout.util): only the members this app
   calls, doing their work on the Android framework. */
package com.scwang.smartrefresh.layout.util;

import android.content.res.Resources;

public class DensityUtil {

    /** Converts dp to whole pixels with the system display density, rounding to nearest. */
    public static int dp2px(float dpValue) {
        return (int) (0.5f + dpValue * Resources.getSystem().getDisplayMetrics().density);
    }
}
