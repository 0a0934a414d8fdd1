/*
 * Reads the language code saved under SpParam.LANGUAGE and applies it to the app's Resources, so
 * strings resolve in that language. isSetValue compares the saved code with the current locale,
 * while resetDefaultLanguage and changeAppLanguage rewrite the Resources configuration in place.
 * restartApp relaunches a start activity so screens are rebuilt. The remaining helpers only report
 * the current country or language as strings.
 */
package com.selnolin.lensuncustomizpro.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import com.selnolin.lensuncustomizpro.common.SpParam;

import java.util.Locale;

/**
 * App内部语言切换工具
 */

public class LanguageUtil {
    /**
     * Preference key written only by putlastlocal, to the default shared preferences rather than
     * through PreferencesUtils.
     */
    private static final String LAST_LANGUAGE = "lastLanguage";

    /**
     * 相关变量是否已经设置     true:忽略不设置  false:需要设置
     *
     * @param context 上下文
     * @return true:忽略不设置  false:需要设置
     */
    public static boolean isSetValue(Context context) {
        // Requests "1" as the fallback when nothing is stored. A stored "en" with current locale
        // en_US gives "en_us".contains("en"), which is true. An empty value also returns true,
        // meaning nothing needs applying.
        String local = PreferencesUtils.getString(context, SpParam.LANGUAGE, "1");
        // 未设定值
        if (local == null || "".equals(local)) {
            return true;
        } else {
            String local_lower = local.toLowerCase();
            String current = context.getResources().getConfiguration().locale.toString().toLowerCase();
            return current.contains(local_lower);
        }
    }

    /**
     * 恢复默认语言
     *
     * @param context 上下文
     */
    public static void resetDefaultLanguage(Context context) {
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();

        // getSetLocale returns null for an empty saved value, and in that case the configuration
        // is left untouched.
        Locale locale = getSetLocale(context);
        if(null != locale) {
            config.locale = locale;
            resources.updateConfiguration(config, dm);
        }
    }

    public static String getCountry(Context context) {
        Resources resources = context.getResources();
        String country = "";
        // From API 24 the configuration holds a locale list whose first entry is the primary one.
        // Older versions expose a single locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            country = resources.getConfiguration().getLocales().get(0).getCountry();

        } else {
            country = resources.getConfiguration().locale.getCountry();
        }
        return country;
    }

    /**
     * 把设置保存的语言转成locale对象输出
     */
    public static Locale getSetLocale(Context context) {
        String local = PreferencesUtils.getString(context, SpParam.LANGUAGE, "1");
        if (local == null || "".equals(local)) {
            return null;
        } else {
            // The saved string becomes the language part only, with no country.
            return new Locale(local);
        }
    }

    public static String getLocalStr(Context context) {
        String local = PreferencesUtils.getString(context, SpParam.LANGUAGE, "1");
        if (local == null || "".equals(local)) {
            return null;
        } else {
            return local;
        }
    }

    /**
     * 改变语言
     */
    public static void changeAppLanguage(Context context, Locale appLocale) {
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();


        // updateConfiguration
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(appLocale);
        } else {
            config.locale = appLocale;
        }
        // Changes only this Resources object. Screens already built keep their text until they are
        // recreated, e.g. by restartApp.
        resources.updateConfiguration(config, dm);
    }

    public static String getLocaleString(Locale lastLocale) {
        if(null == lastLocale) {
            return "";
        }

        // Country comes before language, so Locale("en","US") gives "USen". A locale without a
        // country gives just the language.
        return lastLocale.getCountry() + lastLocale.getLanguage();
    }

    public static String getcurLocaleString() {
        // Resources.getSystem reflects the device setting, not any language applied to the app
        // through changeAppLanguage.
        Resources resources = Resources.getSystem();
        Locale lastLocale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            lastLocale = resources.getConfiguration().getLocales().get(0);
        } else {
            lastLocale = resources.getConfiguration().locale;
        }

        if(null == lastLocale) {
            return "";
        }

        return lastLocale.getCountry() + lastLocale.getLanguage();
    }

    public static void restartApp(Activity activity, Class<?> clsMain) {
        Intent intent = new Intent(activity, clsMain);
        // NEW_TASK with CLEAR_TASK drops the existing back stack, so clsMain becomes the only
        // activity. The start request is issued before the process is killed.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    public static void putlastlocal(Context ctx, String lastLanguage) {
        // commit writes synchronously, so the value is stored even if restartApp kills the process
        // right after.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString(LAST_LANGUAGE, lastLanguage).commit();
    }
}
