package com.selnolin.lensuncustomizpro.common;

/**
 * Int codes that identify app events. All values are distinct but not contiguous (2, 10 and 12 are
 * absent), so they suit switch labels but not array indexes.
 */
public final class EventCode {

    public static final int UPDATE_INFO = 0;
    //模拟点击播放
    public static final int EVENT_TO_MODEL = 1;
    //token失效
    public static final int EVENT_TOKEN_INVALID = 3;
    //检查token
    public static final int EVENT_CHECK_TOKEN = 4;
    //模板刷新count
    public static final int EVENT_REFRESH_MODEL_COUNT = 5;
    //消息刷新
    public static final int EVENT_REFRESH_MESSAGE = 6;
    //消息留言刷新
    public static final int EVENT_REFRESH_REPLY = 7;

    /**
     * Values are not in declaration order: 21 sits among the single-digit codes, and 9 comes after
     * 13.
     */
    public static final int EVENT_REFRESH_NUMBER = 8;
    // 界面刷新图标
    public static final int EVENT_REFRESH_NUMBER2 = 21;
    // 界面修改连接方式
    public static final int EVENT_CHANGE_CONNECT_TYPE = 11;
    //获取机器序列号
    public static final int EVENT_GET_NUMBER = 13;

    //刷新固件版本
    public static final int EVENT_REFRESH_VERSION = 9;

    public static final int EVENT_CUT = 17;

    public static final int EVENT_WIFI_SEND_SUCCESS = 18;

    public static final int EVENT_WIFI_SEND_FAIL = 19;

    public static final int EVENT_WIFI_CONTENT = 20;

    /**
     * Codes 22 through 33 carry the same stems as the BluetoothCmd reader commands, one code per
     * command.
     */
    public static final int EVENT_GETTYPE = 22;
    public static final int EVENT_GETFCOMP = 23;
    public static final int EVENT_GETPSC = 24;
    public static final int EVENT_GETSPEED = 25;
    public static final int EVENT_GETLFORCE = 26;
    public static final int EVENT_GETRFORCE = 27;
    public static final int EVENT_GETOFFPX = 28;
    public static final int EVENT_GETOFFPY = 29;
    public static final int EVENT_HOMEDIST = 30;
    public static final int EVENT_GETYGAP = 31;
    public static final int EVENT_GETRGB = 32;
    public static final int EVENT_GETFONT = 33;

    /**
     * After 34 the codes jump to 40 and 41. A new code must not reuse an existing value, because
     * two equal constants used as case labels in one switch will not compile.
     */
    public static final int EVENT_UPDATE_SUCCESS = 34;
    public static final int EVENT_UPDATE_ORDER = 40;
    public static final int EVENT_SCAN_ORDER = 41;
}
