/*
 * Process-wide constants and mutable statics: NoHttp method aliases, device id and version
 * strings, print credentials, a test flag, and the connection-type codes 1 to 3.
 */
package com.selnolin.lensuncustomizpro.common;

import com.yolanda.nohttp.RequestMethod;

public class Consts {

    public static final RequestMethod POST = RequestMethod.POST;
    public static final RequestMethod GET = RequestMethod.GET;

    public static int Main_index = 1;
    /**
     * Defaults to 0 when never set, which matches none of the three codes in its note.
     */
    public static int machineType;//1,改请求码，2改解析码,3改大机

    /**
     * These strings start empty rather than null, so callers can test isEmpty() before the device
     * has reported anything.
     */
    public static String DEVICE_BACK_NUMBER = "";//功能
    public static String DEVICE_LOCAL_NUMBER = "";
    public static String DEVICE_VERSION = "";
    public static String fid = "";

    public static String sid = "";

    public static String id = "";


    public static String ADMIN_LOGIN = "admin@mail.example";

    public static String CONTRY_SHORT_NAME = "";//country

    public static int IS_USER_TEST = 0;//1 测试  0 正常


    public static String PRINT_APPID = "YOUR_PRINT_APPID";
    public static String PRINT_APPSECRET = "YOUR_PRINT_APPSECRET";

    //连接 连接方式 1 WIFI 2 蓝牙 3 串口
    public static int CONNETCT_WIFI = 1;
    public static int CONNETCT_BLUE = 2;
    public static int CONNETCT_SERIAL_LENSUN = 3;
}
