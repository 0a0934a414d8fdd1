/*
 * Pass-through listener used by CallServer2. It forwards onSucceed and onFailed to the
 * HttpListener when one is present, and it does nothing on start or finish, so no dialog appears
 * whatever isLoading says.
 */
package com.selnolin.lensuncustomizpro.nohttp;

import android.content.Context;

import com.yolanda.nohttp.rest.OnResponseListener;
import com.yolanda.nohttp.rest.Request;
import com.yolanda.nohttp.rest.Response;

/**
 * <p>请求回调监听，不显示dialog。</p>
 */
public class HttpResponseListener2<T> implements OnResponseListener<T> {

    private Context context;
    private HttpListener<T> callback;
    private Request<?> mRequest;

    private boolean isLoading;

    public HttpResponseListener2(Context context, Request<?> request, HttpListener<T> callback, boolean isToast, boolean isLoading) {
        this.mRequest = request;
        this.context = context;
        this.callback = callback;
        this.isLoading = isLoading;
    }

    /**
     * Unlike HttpResponseListener, no dialog is shown when a request starts.
     */
    @Override
    public void onStart(int what) {

    }

    @Override
    public void onFinish(int what) {
    }

    /**
     * 成功回调。
     */
    @Override
    public void onSucceed(int what, Response<T> response) {
        // A null callback drops the result without notice.
        if (callback != null)
            callback.onSucceed(what, response);
    }

    /**
     * 失败回调。
     */
    @Override
    public void onFailed(int what, String url, Object tag, Exception exception, int responseCode, long networkMillis) {
        if (callback != null)
            callback.onFailed(what, url, tag, exception, responseCode, networkMillis);

    }
}
