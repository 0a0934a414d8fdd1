/* Stand-in for the unserved NoHttp 1.0.x library (package com.yolanda.nohttp.rest): only the members this
   app calls, doing their work on the Android framework. */
package com.yolanda.nohttp.rest;

/**
 * The parsed result of a successful request.
 */
public class Response<T> {

    private final T result;

    Response(T result) {
        this.result = result;
    }

    /**
     * Only the result is held, without NoHttp's headers and response code.
     */
    public T get() {
        return result;
    }
}
