package com.lannoren.manager.helpers;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Tells whether Google Play services are installed on the device.
 */
public class GoogleServicesChecker {

    private static final String GOOGLE_PLAY_SERVICES_PACKAGE = "com.google.android.gms";

    public static boolean isGooglePlayServicesAvailable(Context context) {
        try {
            context.getPackageManager().getPackageInfo(GOOGLE_PLAY_SERVICES_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
