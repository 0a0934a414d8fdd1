/*
 * Decides whether an image request may go ahead by checking whether the Context is, or directly
 * wraps, a finishing or destroyed Activity.
 */
package com.luck.picture.lib.normal;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

public class ImageLoaderUtils {

    public static boolean assertValidRequest(Context context) {
        if (context instanceof Activity) {
            return !isDestroy((Activity)context);
        } else if ((context instanceof ContextWrapper) &&
                ((ContextWrapper) context).getBaseContext() instanceof Activity){
            Activity activity = (Activity) ((ContextWrapper)context).getBaseContext();
            return !isDestroy(activity);
        }
        // Non-activity contexts always pass.
        return true;
    }

    private static boolean isDestroy(Activity activity) {
        if (activity == null) {
            return true;
        }
        return activity.isFinishing() || activity.isDestroyed();
    }
}
