/*
 * Checks whether a service runs by scanning the ActivityManager's running-service list and
 * comparing each entry's component class name exactly.
 */
package com.selnolin.lensuncustomizpro.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * 设备相关工具类
 */
public class DeviceUtils {

    /**
     * Whether a service with this fully qualified class name is running, e.g.
     * getPackageName() + ".bluetooth.BluetoothService".
     */
    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        // Integer.MAX_VALUE asks for every entry; on newer platforms the list holds only the
        // caller's own services.
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        if (services == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo info : services) {
            // Entries without a component are skipped; the match is case-sensitive and needs the
            // full class name.
            if (info.service != null && className.equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
