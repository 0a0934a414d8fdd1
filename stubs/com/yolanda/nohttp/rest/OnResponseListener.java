/* Stand-in for the unserved NoHttp 1.0.x library (package com.yolanda.nohttp.rest): only the members this
   app calls, doing their work on the Android framework. */
package com.yolanda.nohttp.rest;

/**
 * Callbacks of a queued request, all made on the main thread: onStart, then onSucceed or onFailed,
 * then onFinish.
 */
public interface OnResponseListener<T> {

    void onStart(int what);

    void onSucceed(int what, Response<T> response);

    void onFailed(int what, String url, Object tag, Exception exception, int responseCode, long networkMillis);

    void onFinish(int what);
}
