/*
 * Text command set for talking to the board over the link. Every entry except END is an ASCII
 * token that ends in a semicolon, and an entry containing %s is a String.format template that must
 * be filled before it is sent. Each SET template pairs with a GET reader of the same stem, so a
 * value can be written and then read back.
 */
package com.selnolin.lensuncustomizpro.bluetooth;

public class BluetoothCmd {

    // 与板通讯过程指令
    public static final String CMD_EHLO = "EHLO;"; // 联机
    public static final String GETVER = "GETVER;"; // 取版本
    public static final String CMD_MACHINE_ID = "DEVID;"; // 发送设备查询码
    /**
     * Fill the %s with the key text: String.format(CMD_MACHINE_ID_WRITE, key) yields SID: followed
     * by the key and a semicolon.
     */
    public static final String CMD_MACHINE_ID_WRITE = "SID:%s;"; // 发送密钥

    public static final String TEST = "KZMT;"; // 试激光点
    public static final String SENDFILE = "KZD;"; // 发送文件

    public static final String CMD_KZMLT = "KZMLT;"; // 左切
    public static final String CMD_KZMRT = "KZMRT;"; // 右切

    /**
     * ADD and REDUCE do not follow the digit order: XADD sends H2 and XREDUCE sends H1, and
     * likewise YADD sends H4 and YREDUCE sends H3, so pick the constant by name and not by its
     * digit.
     */
    public static final String XADD = "KZMH2;"; // 横向指令2：左
    public static final String XREDUCE = "KZMH1;"; // 横向指令1：右
    public static final String YADD = "KZMH4;"; // 纵向指令4：向下
    public static final String YREDUCE = "KZMH3;"; // 纵向指令3：向上

    // 看版
    public static final String CMD_COUNT = "GETCOUNT;"; // 读数量
    /**
     * Clearing the count uses SETCOUNT with no argument, unlike the other SET commands, which take
     * values.
     */
    public static final String CMD_CLEAR = "SETCOUNT;"; // 清0

    /**
     * String.format(CMD_HOMEDIST, 120) produces HOMEDIST:120; and CMD_GETHOMEDIST reads the value
     * back.
     */
    public static final String CMD_HOMEDIST = "HOMEDIST:%s;"; // 揭膜位
    /**
     * Each of the twelve reader commands from here to CMD_GETFONT shares its stem with an EVENT_
     * constant in EventCode.
     */
    public static final String CMD_GETHOMEDIST = "GETHOMEDIST;"; // 读揭膜位

    public static final String CMD_SETYGAP = "SETYGAP:%s;"; // 存纵向长
    public static final String CMD_GETYGAP = "GETYGAP;"; // 读纵向长

    public static final String CMD_SETFCOMP = "SETFCOMP:%s;"; // 存牵引轮补偿
    public static final String CMD_GETFCOMP = "GETFCOMP;"; // 读牵引轮补偿
    /**
     * GETTYPE has no SET counterpart, so this value can only be read.
     */
    public static final String CMD_GETTYPE = "GETTYPE;"; // 牵引轮类型

    public static final String CMD_SETOFFPX = "SETOFFPX:%s;"; // 存整体左移量
    public static final String CMD_GETOFFPX = "GETOFFPX;"; // 读整体左移量

    public static final String CMD_SETOFFPY = "SETOFFPY:%s;"; // 存整体下移量
    public static final String CMD_GETOFFPY = "GETOFFPY;"; // 读整体下移量

    public static final String CMD_SETLFORCE = "SETLFORCE:%s;"; // 存左压力
    public static final String CMD_GETLFORCE = "GETLFORCE;"; // 读左压力

    public static final String CMD_SETRFORCE = "SETRFORCE:%s;"; // 存右压力
    public static final String CMD_GETRFORCE = "GETRFORCE;"; // 读右压力

    /**
     * Takes two arguments, inner first: String.format(CMD_SETPSC, 3, 5) gives SETPSC:3,5;.
     */
    public static final String CMD_SETPSC = "SETPSC:%s,%s;"; // 存膜外布点，一个给内，一个给外
    public static final String CMD_GETPSC = "GETPSC;"; // 读膜外布点

    public static final String CMD_SETSPEED = "SETSPEED:%s;"; // 存切套速度
    public static final String CMD_GETSPEED = "GETSPEED;"; // 读切套速度

    /**
     * Takes three arguments in R, G, B order: String.format(CMD_SETRGB, 255, 0, 0) gives
     * SETRGB:255,0,0;.
     */
    public static final String CMD_SETRGB = "SETRGB:%s,%s,%s;"; // 存RGB
    public static final String CMD_GETRGB = "GETRGB;"; // 读RGB

    public static final String CMD_GETFONT = "GETFONT;"; // 读语言
    /**
     * END is the only entry without a trailing semicolon.
     */
    public static final String END = "@";


}
