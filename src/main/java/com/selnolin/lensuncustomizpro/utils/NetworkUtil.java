/*
 * Asks the LocationManager whether location providers are on: one overload accepts GPS or network,
 * the other checks only the provider a number selects. A missing location service counts as
 * switched off in both.
 */
package com.selnolin.lensuncustomizpro.utils;

import android.content.Context;
import android.location.LocationManager;

/**
 * 网络与定位服务工具类
 */
public class NetworkUtil {

    /**
     * Provider number passed by the callers (their LOCATION_SERVICCE = 1): satellite positioning.
     * Any other number names the network provider.
     */
    private static final int PROVIDER_GPS = 1;

    /**
     * Whether location is switched on at all: the GPS or the network provider is enabled.
     */
    public static boolean isLocServiceEnable(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return false;
        }
        // Short-circuits, so the network provider is asked only when GPS is off.
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Whether the one provider that type names is enabled: 1 for GPS, otherwise network.
     */
    public static boolean isLocServiceEnable(Context context, int type) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return false;
        }
        // Only 1 selects GPS; 0, 2 or any other value selects the network provider.
        String provider = type == PROVIDER_GPS ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        return manager.isProviderEnabled(provider);
    }
}
