package com.selnolin.lensuncustomizpro.common;

public class HttpIP {

    public static boolean isFormal = true;// true 正式  false 测试
    /**
     * The base path ends with '/', so endpoint names are appended without a leading slash.
     */
    public static String IP = "https://app.shop.example/public/api/mobile/";
}
