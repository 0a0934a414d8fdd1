/*
 * Adapter between NoHttp's OnResponseListener and the app's HttpListener, used by CallServer. When
 * loading is requested and an Activity is given, it owns a non-cancelable CustomProgress. onStart
 * shows the dialog and onFinish dismisses it, and each step is skipped while the Activity is
 * finishing. Success and failure are passed straight to the callback when one was given.
 */
package com.selnolin.lensuncustomizpro.nohttp;

import android.app.Activity;
import android.content.DialogInterface;

import com.selnolin.lensuncustomizpro.R;
import com.yolanda.nohttp.rest.OnResponseListener;
import com.yolanda.nohttp.rest.Request;
import com.yolanda.nohttp.rest.Response;

/**
 * <p>请求回调。</p>
 */
public class HttpResponseListener<T> implements OnResponseListener<T> {
    private Activity context;
    private HttpListener<T> callback;
    private Request<?> mRequest;

    private CustomProgress dialog;

    private boolean isLoading;

    public HttpResponseListener(Activity context, Request<?> request, HttpListener<T> callback, boolean isToast, boolean isLoading) {
        this.mRequest = request;
        this.context = context;
        // A null context or isLoading false leaves dialog null, and onStart and onFinish then do
        // nothing.
        if (context != null && isLoading) {
            dialog = new CustomProgress(context, R.style.Custom_Progress);
            dialog.setTitle("Loading...");
            dialog.setContentView(R.layout.progress_custom);
            dialog.setCancelable(false);
            // With setCancelable(false), the back key cannot cancel the dialog, so this listener
            // runs only on an explicit cancel() call.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // 用户取消了
                    mRequest.cancel();// 停止这个请求。
                }
            });
        }
        this.callback = callback;

        this.isLoading = isLoading;
    }

    /**
     * 开始请求, 这里显示一个dialog.
     */
    @Override
    public void onStart(int what) {
        // isShowing prevents a second show, and isFinishing keeps the dialog off an Activity that
        // is closing.
        if (isLoading && dialog != null && !dialog.isShowing() && !context.isFinishing())
            dialog.show();
    }

    /**
     * 结束请求, 这里关闭dialog.
     */
    @Override
    public void onFinish(int what) {
        // If the Activity is already finishing, dismiss is skipped.
        if (isLoading && dialog != null && dialog.isShowing() && !context.isFinishing())
            dialog.dismiss();
    }

    /**
     * 成功回调。
     */
    @Override
    public void onSucceed(int what, Response<T> response) {
        if (callback != null)
            callback.onSucceed(what, response);
    }

    /**
     * 失败回调。
     */
    @Override
    public void onFailed(int what, String url, Object tag, Exception exception, int responseCode, long networkMillis) {
        // Failures go to the callback unchanged; a null callback drops them.
        if (callback != null)
            callback.onFailed(what, url, tag, exception, responseCode, networkMillis);
    }
}
