/* Stand-in for the unserved NoHttp 1.0.x library (package com.yolanda.nohttp): only the members this app
   calls, doing their work on the Android framework. */
package com.yolanda.nohttp;

/**
 * HTTP methods the app asks for.
 */
public enum RequestMethod {
    GET,
    /**
     * NoHttp's enum also has PUT, DELETE, HEAD and others.
     */
    POST
}
