/*
 * Reads and writes strings and ints in one private preferences file named by PREFERENCE_NAME.
 * Every call fetches the preferences from the given context, so nothing is held here between
 * calls.
 */
package com.selnolin.lensuncustomizpro.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 存取工具类. Works with any Context, including the base context passed to
 * attachBaseContext, since it uses only getSharedPreferences of the given Context.
 */
public class PreferencesUtils {

    /**
     * Changing this name points every caller at a different, empty file.
     */
    public static final String PREFERENCE_NAME = "app_preferences";

    // Wi-Fi board address, port and connection type (0: STA, 1: AP)
    public static final String MODEL_IP = "model_ip";
    public static final String MODEL_PORT = "model_port";
    /**
     * The three keys are used with the shared put and get methods below; MODEL_TYPE holds the 0 or
     * 1 connection type.
     */
    public static final String MODEL_TYPE = "model_type";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static boolean putString(Context context, String key, String value) {
        // commit writes to disk synchronously on the calling thread, and its return value tells
        // whether the write succeeded.
        return getPreferences(context).edit().putString(key, value).commit();
    }

    /**
     * The stored string, or null when the key is absent.
     */
    public static String getString(Context context, String key) {
        return getString(context, key, null);
    }

    public static String getString(Context context, String key, String defaultValue) {
        // Gives defaultValue when the key is absent; a non-string value stored under the key makes
        // getString throw ClassCastException.
        return getPreferences(context).getString(key, defaultValue);
    }

    public static boolean putInt(Context context, String key, int value) {
        // Also a synchronous commit, returning whether the write succeeded.
        return getPreferences(context).edit().putInt(key, value).commit();
    }

    public static int getInt(Context context, String key, int defaultValue) {
        // Gives defaultValue when the key is absent; a value of another type under the key makes
        // getInt throw ClassCastException.
        return getPreferences(context).getInt(key, defaultValue);
    }
}
