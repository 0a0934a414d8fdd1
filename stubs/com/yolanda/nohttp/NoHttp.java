/* Stand-in for the unserved NoHttp 1.0.x library (package com.yolanda.nohttp): only the members this app
   calls, doing their work on the Android framework. */
package com.yolanda.nohttp;

import android.content.Context;

import com.yolanda.nohttp.download.DownloadQueue;
import com.yolanda.nohttp.rest.Request;
import com.yolanda.nohttp.rest.RequestQueue;
import com.yolanda.nohttp.rest.StringRequest;

/**
 * Entry point: builds requests and queues. The requests need no context, so initialize keeps none.
 */
public class NoHttp {


    /**
     * Empty here; the library's initialize keeps the context for its later work.
     */
    public static void initialize(Context context) {
    }

    public static Request<String> createStringRequest(String url, RequestMethod requestMethod) {
        return new StringRequest(url, requestMethod);
    }

    public static RequestQueue newRequestQueue() {
        return new RequestQueue();
    }

    public static DownloadQueue newDownloadQueue() {
        return new DownloadQueue();
    }
}
