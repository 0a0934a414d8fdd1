/*
 * Builds print endpoint URLs by joining one base address to four paths, and creates NoHttp string
 * requests for them. HttpRequest makes a bare request, while HttpRequestHeader also attaches the
 * access_token stored in preferences under SpParam.PRINT_ACCESS_TOKEN, so that token should be
 * saved before calling it. Both catch any exception, log it and return the request variable, which
 * is null if creating the request threw.
 */
package com.selnolin.lensuncustomizpro.common;

import com.selnolin.lensuncustomizpro.application.MyApp;
import com.selnolin.lensuncustomizpro.utils.PreferencesUtils;
import com.yolanda.nohttp.Logger;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.RequestMethod;
import com.yolanda.nohttp.rest.Request;

public class HttpPrintIP {

    public static String PRINTIP = "https://sandbox.open.renwoyin.cn";

    /**
     * These URL fields are computed once, when the class loads, from PRINTIP, so reassigning
     * PRINTIP later leaves them unchanged.
     */
    public static String access_token = HttpPrintIP.PRINTIP + "/open_app/access_token";
    public static String get_printer_status = HttpPrintIP.PRINTIP + "/device/terminal/get_printer_status";
    public static String create_print_order = HttpPrintIP.PRINTIP + "/business/print_order/create_print_order";
    public static String send_print_job = HttpPrintIP.PRINTIP + "/business/print_order/send_print_job";


    public static Request<String> HttpRequest(String url, RequestMethod requestMethod) {
        Request<String> request = null;
        try {
            request = NoHttp.createStringRequest(url, requestMethod);
        } catch (Exception e) {
            Logger.d(e, e.getMessage());
        }
        return request;
    }

    public static Request<String> HttpRequestHeader(String url, RequestMethod requestMethod) {
        Request<String> request = null;
        try {
            request = NoHttp.createStringRequest(url, requestMethod);
            // The token is read from preferences on every call, so a refreshed token is used by
            // the next request.
            request.addHeader("access_token", PreferencesUtils.getString(MyApp.getInstance(), SpParam.PRINT_ACCESS_TOKEN));
        } catch (Exception e) {
            Logger.d(e, e.getMessage());
        }
        return request;
    }

}
