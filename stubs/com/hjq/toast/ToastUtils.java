/* Stand-in for the unserved hjq Toast 8.x library (package com.hjq.toast): only the members this app
   calls, doing their work on the Android framework. */
package com.hjq.toast;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows short toasts from any thread, always on the main thread.
 */
public class ToastUtils {

    private static Application sApplication;
    private static Handler sHandler;
    private static Toast sToast;

    public static void init(Application application) {
        sApplication = application;
        sHandler = new Handler(Looper.getMainLooper());
    }

    public static void show(final CharSequence text) {
        if (sApplication == null)
            throw new IllegalStateException("ToastUtils.init(Application) has not been called");
        Runnable showIt = new Runnable() {
            @Override
            public void run() {
                if (sToast != null)
                    sToast.cancel();
                sToast = Toast.makeText(sApplication, text, Toast.LENGTH_SHORT);
                sToast.show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper())
            showIt.run();
        else
            sHandler.post(showIt);
    }
}
