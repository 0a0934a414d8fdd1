/*
 * Small app-wide helpers: random alphanumeric strings, the installed version name and code read
 * through one PackageManager lookup that gives null on failure, and emptying both cache
 * directories through FileUtil.delAllFile.
 */
package com.selnolin.lensuncustomizpro.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;
import java.util.Random;

/**
 * 通用工具类
 */
public class CommonUtil {

    private static final String RANDOM_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    /**
     * Random letters and digits of the given length, e.g. the nonce for the print API.
     */
    public static String getRandomString(int length) {
        Random random = new Random();
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // Each character is drawn on its own from the 62 letters and digits; a length of 0
            // gives an empty string.
            sb.append(RANDOM_CHARS.charAt(random.nextInt(RANDOM_CHARS.length())));
        }
        return sb.toString();
    }

    /**
     * The installed versionName, or "" when the package info cannot be read.
     */
    public static String getVersion(Context context) {
        PackageInfo info = getPackageInfo(context);
        // A failed lookup and a missing versionName both give "" rather than null, so callers can
        // concatenate the result directly.
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * The installed versionCode, or 0 when the package info cannot be read.
     */
    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    /**
     * Deletes everything in the internal and the external cache directory. The directories
     * themselves are kept.
     */
    public static void clearAllCache(Context context) {
        FileUtil.delAllFile(context.getCacheDir().getAbsolutePath());
        // getExternalCacheDir returns null when shared storage is unavailable, and that case is
        // skipped.
        File external = context.getExternalCacheDir();
        if (external != null) {
            FileUtil.delAllFile(external.getAbsolutePath());
        }
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Flags 0 asks for the basic package info only, which already holds versionName and
            // versionCode.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}
