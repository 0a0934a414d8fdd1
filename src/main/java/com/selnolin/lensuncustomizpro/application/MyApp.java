/*
 * Application subclass that, at process start, stores a static handle to itself and sets up crash
 * reporting, the NoHttp client, the file downloader, the nine-grid image loader and toasts. It
 * also applies the saved language to the application resources. getInstance is filled in by
 * onCreate, so it returns null before then. setLanguage reads preferences through that handle,
 * which is why it runs only after the handle is stored.
 */
package com.selnolin.lensuncustomizpro.application;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.hjq.toast.ToastUtils;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.connection.FileDownloadUrlConnection;
import com.lzy.ninegrid.NineGridView;
import com.selnolin.lensuncustomizpro.common.SpParam;
import com.selnolin.lensuncustomizpro.ui.views.NineGlideImageLoader;
import com.selnolin.lensuncustomizpro.utils.PreferencesUtils;
import com.tencent.bugly.crashreport.CrashReport;
import com.yolanda.nohttp.Logger;
import com.yolanda.nohttp.NoHttp;

import java.util.Locale;

import serialport.api.Application;

public class MyApp extends Application {
    private static final String TAG = "MyApp";

    private static MyApp myApp;


    @Override
    public void onCreate() {
        super.onCreate();

        // The guard keeps the first instance if onCreate ever runs again in the same process.
        if (myApp == null)
            myApp = this;

        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);

        Logger.setDebug(true); // 开启NoHttp调试模式。
        Logger.setTag("NoHttp"); // 设置NoHttp打印Log的TAG。

        NoHttp.initialize(this); // NoHttp默认初始化。

        initFileDownloadUtils();

        NineGridView.setImageLoader(new NineGlideImageLoader());

        setLanguage();

        ToastUtils.init(this);

    }

    public static MyApp getInstance() {
        return myApp;
    }

    private void initFileDownloadUtils() {
        // Both timeouts are in milliseconds, so 15000 gives each download 15 seconds to connect
        // and 15 seconds between reads.
        FileDownloader.setupOnApplicationOnCreate(this)
                .connectionCreator(new FileDownloadUrlConnection
                        .Creator(new FileDownloadUrlConnection.Configuration()
                        .connectTimeout(15000) // set connection timeout.
                        .readTimeout(15000) // set read timeout.
                )).commit();
    }

    private void setLanguage() {
        // Codes "1" to "6" select English, Spanish, Turkish, Russian, Hebrew ("iw") and French. An
        // empty or unknown code such as "9" keeps English, and so does a missing key, through the
        // "1" default.
        String languageCode = PreferencesUtils.getString(getInstance(), SpParam.LANGUAGE, "1");
        Log.e(TAG, "setLanguage: " + languageCode);
        Locale locale = new Locale("en");
        if (!TextUtils.isEmpty(languageCode)) {
            if (languageCode.equals("1")) {  //英语
                locale = new Locale("en");
            } else if (languageCode.equals("2")) {  //西班牙语
                locale = new Locale("es");
            } else if (languageCode.equals("3")) {  //土耳其语
                locale = new Locale("tr");
            } else if (languageCode.equals("4")) {  //俄语
                locale = new Locale("ru");
            } else if (languageCode.equals("5")) {  //希伯来语
                locale = new Locale("iw");
            } else if (languageCode.equals("6")) {  //法语
                locale = new Locale("fr");
            }
        }
        changeAppLanguage(this, locale);
    }

    public static void changeAppLanguage(Context context, Locale locale) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        // setLocale exists only from API 17, so older releases set the public locale field
        // instead; updateConfiguration then pushes the change into these resources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(locale);
        } else {
            config.locale = locale;
        }
        resources.updateConfiguration(config, metrics);
    }

}
