/*
 * Uses the same singleton pattern as CallServer, but wraps callbacks in HttpResponseListener2,
 * which only forwards results and never shows a dialog. It therefore accepts any Context, with no
 * cast to Activity. It owns its own request queue and download queue, separate from CallServer's,
 * so cancelling or stopping here leaves requests added through CallServer untouched. The shorter
 * add uses what 0 and passes canErrorToast as true.
 */
package com.selnolin.lensuncustomizpro.nohttp;

import android.content.Context;

import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.download.DownloadQueue;
import com.yolanda.nohttp.rest.Request;
import com.yolanda.nohttp.rest.RequestQueue;

/**
 * <p>请求服务器，采用单例模式。</p>
 */
public class CallServer2 {

    /**
     * Created once by the synchronized getRequestInstance, which builds the request queue in the
     * constructor at the same time.
     */
    private static CallServer2 callServer;
    private static DownloadQueue downloadQueue;


    // 请求队列
    private RequestQueue requestQueue;

    private CallServer2() {
        // 将队列初始化
        requestQueue = NoHttp.newRequestQueue();
    }

    // 获取CallServer实例
    public synchronized static CallServer2 getRequestInstance() {
        if (callServer == null) {
            callServer = new CallServer2();
        }
        return callServer;
    }

    public static DownloadQueue getDownloadInstance() {
        //初始化下载队列
        if (downloadQueue == null) {
            // Created on the first call and reused afterward; it is a different queue from the one
            // CallServer hands out.
            downloadQueue = NoHttp.newDownloadQueue();
        }
        return downloadQueue;
    }

    /**
     * 添加一个请求到请求队列，不显示进度条。
     *
     * @param context           context。
     * @param request           请求对象。
     * @param callback          接受请求结果的回调。
     * @param isLoadingDialog   传给回调监听
     */
    public <T> void add(Context context, Request<T> request,
                        HttpListener<T> callback, boolean isLoadingDialog) {

        // 添加到请求队列
        requestQueue.add(0, request, new HttpResponseListener2<T>(context, request, callback, true, isLoadingDialog));
    }

    /**
     * 添加一个请求到请求队列，不显示进度条。
     *
     * @param context           context。
     * @param what              what.
     * @param request           请求对象。
     * @param callback          接受请求结果的回调。
     * @param canErrorToast     传给回调监听
     * @param isLoadingDialog   传给回调监听
     */
    public <T> void add(Context context, int what, Request<T> request,
                        HttpListener<T> callback, boolean canErrorToast, boolean isLoadingDialog) {

        // 添加到请求队列
        requestQueue.add(what, request, new HttpResponseListener2<T>(context, request, callback, canErrorToast, isLoadingDialog));
    }

    /**
     * 取消这个sign标记的所有请求。
     */
    public void cancelBySign(Object sign) {
        // Affects only requests added through this class's queue.
        requestQueue.cancelBySign(sign);
    }

    /**
     * 取消队列中所有请求。
     */
    public void cancelAll() {
        requestQueue.cancelAll();
    }

    /**
     * 停止所有请求。
     */
    public void stopAll() {
        // Stopping this queue leaves CallServer's queue running.
        requestQueue.stop();
    }

}
