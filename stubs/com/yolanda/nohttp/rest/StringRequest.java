/* Stand-in for the unserved NoHttp 1.0.x library (package com.yolanda.nohttp.rest): only the members this
   app calls, doing their work on the Android framework. */
package com.yolanda.nohttp.rest;

import com.yolanda.nohttp.RequestMethod;

/**
 * A request whose result is the response body decoded as text.
 */
public class StringRequest extends Request<String> {

    public StringRequest(String url, RequestMethod method) {
        super(url, method);
    }

    @Override
    protected String parseResponse(byte[] body, String charset) throws Exception {
        return new String(body, charset);
    }
}
