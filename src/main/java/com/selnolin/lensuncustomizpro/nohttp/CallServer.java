/*
 * Routes NoHttp requests through one shared request queue and wraps each caller callback in an
 * HttpResponseListener, which can show a loading dialog on the calling Activity.
 * getRequestInstance lazily builds the single instance together with its queue. The add overloads
 * enqueue onto that queue, and cancelBySign, cancelAll and stopAll act on the same queue. Both add
 * overloads cast the context to Activity, so a Context that is not an Activity throws
 * ClassCastException. The shorter overload always uses what 0 and turns error toasts on. A
 * separate download queue is created lazily by getDownloadInstance and is not tied to the request
 * singleton.
 */
package com.selnolin.lensuncustomizpro.nohttp;

import android.app.Activity;
import android.content.Context;

import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.download.DownloadQueue;
import com.yolanda.nohttp.rest.Request;
import com.yolanda.nohttp.rest.RequestQueue;

public class CallServer {

    /**
     * Set on the first getRequestInstance call. Because that getter is synchronized, two threads
     * calling it at the same moment cannot each build an instance and queue.
     */
    private static CallServer callServer;
    /**
     * Independent of the request queue; it is created the first time getDownloadInstance is
     * called.
     */
    private static DownloadQueue downloadQueue;


    // 请求队列
    private RequestQueue requestQueue;

    private CallServer() {
        // 将队列初始化
        requestQueue = NoHttp.newRequestQueue();
    }

    // 获取CallServer实例
    public synchronized static CallServer getRequestInstance() {
        if (callServer == null) {
            callServer = new CallServer();
        }
        return callServer;
    }

    public static DownloadQueue getDownloadInstance() {
        //初始化下载队列
        if (downloadQueue == null) {
            // Built only when still null, so later calls get back the same queue.
            downloadQueue = NoHttp.newDownloadQueue();
        }
        return downloadQueue;
    }

    /**
     * 添加一个请求到请求队列。
     *
     * @param context           context用来实例化dialog。
     * @param request           请求对象。
     * @param callback          接受请求结果的回调。
     * @param isLoadingDialog   是否显示进度条
     */
    public <T> void add(Context context, Request<T> request,
                        HttpListener<T> callback, boolean isLoadingDialog) {

        // 添加到请求队列
        requestQueue.add(0, request, new HttpResponseListener<T>((Activity) context, request, callback, true, isLoadingDialog));
    }

    /**
     * 添加一个请求到请求队列。
     *
     * @param context           context用来实例化dialog。
     * @param what              what.
     * @param request           请求对象。
     * @param callback          接受请求结果的回调。
     * @param canErrorToast     是否显示错误提示toast
     * @param isLoadingDialog   是否显示进度条
     */
    public <T> void add(Context context, int what, Request<T> request,
                        HttpListener<T> callback, boolean canErrorToast, boolean isLoadingDialog) {

        // 添加到请求队列
        requestQueue.add(what, request, new HttpResponseListener<T>((Activity) context, request, callback, canErrorToast, isLoadingDialog));
    }

    /**
     * 取消这个sign标记的所有请求。
     */
    public void cancelBySign(Object sign) {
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
        // stop() acts on the queue itself, while cancelAll and cancelBySign act on the requests in
        // it.
        requestQueue.stop();
    }

}
