/*
 * Sends toasts through the ToastUtils library. The string overload ignores its context, and the
 * resource overload uses the context only to look up the text.
 */
package com.selnolin.lensuncustomizpro.nohttp;

import android.content.Context;
import android.widget.Toast;

import com.hjq.toast.ToastUtils;

public class ToastUtil {

    public static void showToast(Context context, int id) {
        ToastUtils.show(context.getString(id));
    }

    public static void showToast(Context context, String msg) {
        ToastUtils.show(msg);
    }

    protected static Toast toast = null;
    private static long oneTime = 0;
    private static long twoTime = 0;
    private static String oldMsg;

}
