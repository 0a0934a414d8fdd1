/*
 * Preference key names kept in one place. The string values, not the field names, are what gets
 * stored, so changing a value orphans data saved under the old key. Every value here is distinct,
 * which matters because two equal values would read and write the same preference.
 */
package com.selnolin.lensuncustomizpro.common;

public class SpParam {
    // 第一次启动
    public static String IS_FIRST = "IS_FIRST";
    // 是否登录
    public static String IS_LOGIN = "IS_LOGIN";
    // 用户id
    public static String USER_ID = "USER_ID";
    // 用户名
    public static String USER_NAME = "USER_NAME";
    // 用户账号
    public static String USER_ACCOUNT = "USER_ACCOUNT";
    // 用户密码
    public static String USER_PASSWORD = "USER_PASSWORD";
    // 用户语言
    public static String LANGUAGE = "LANGUAGE";
    // 国家id
    public static String COUNTRY_ID = "COUNTRY_ID";
    // 绑定码
    public static String CONNECTOR = "CONNECTOR";
    // 是否是测试
    public static String IS_USER_TEST = "user_type";

    // 第一次定位提示
    public static String IS_LOCATION_TIPS = "IS_LOCATION_TIPS";

    //云打印的access_token
    public static String PRINT_ACCESS_TOKEN = "access_token";


    //历史搜索
    public static final String HISTORY_SEARCH = "HISTORY_SEARCH";
    //蓝牙名称
    public static final String BLUE_NAME = "blue_name";

    public static final String LOCATIONLAT = "lat";
    public static final String LOCATIONLONG = "long";
    public static final String LOCATIONCITY = "city";
    public static final String LOCATIONADDRESS = "address";
    /**
     * TOKEN (token) and PRINT_ACCESS_TOKEN (access_token) are separate keys, so the app token and
     * the print token are stored independently.
     */
    public static final String TOKEN = "token";
    public static final String HTTP_VPN_OPEN = "http_vpn_open";

}
