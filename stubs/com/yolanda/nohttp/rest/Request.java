/* Stand-in for the unserved NoHttp 1.0.x library (package com.yolanda.nohttp.rest): only the members this
   app calls, doing their work on the Android framework. */
package com.yolanda.nohttp.rest;

import com.yolanda.nohttp.FileBinary;
import com.yolanda.nohttp.RequestMethod;

import java.util.ArrayList;
import java.util.List;

/**
 * One HTTP request: URL, method, headers, form fields (or a JSON body) and its cancel state.
 * A RequestQueue sends it; parseResponse turns the response body into the result.
 */
public abstract class Request<T> {

    final String url;
    final RequestMethod method;
    final List<String[]> headers = new ArrayList<>();
    final List<Object[]> params = new ArrayList<>();
    String jsonBody;
    private volatile boolean canceled;

    public Request(String url, RequestMethod method) {
        this.url = url;
        this.method = method;
    }

    public void add(String key, String value) {
        params.add(new Object[]{key, value == null ? "" : value});
    }

    public void add(String key, int value) {
        params.add(new Object[]{key, Integer.toString(value)});
    }

    public void add(String key, FileBinary binary) {
        params.add(new Object[]{key, binary});
    }

    public void addHeader(String key, String value) {
        headers.add(new String[]{key, value});
    }

    /**
     * The body is sent as application/json instead of the form fields.
     */
    public void setDefineRequestBodyForJson(String jsonBody) {
        this.jsonBody = jsonBody;
    }

    public void cancel() {
        canceled = true;
    }

    boolean isCanceled() {
        return canceled;
    }

    boolean hasBinary() {
        for (Object[] param : params) {
            if (param[1] instanceof FileBinary)
                return true;
        }
        return false;
    }

    protected abstract T parseResponse(byte[] body, String charset) throws Exception;
}
