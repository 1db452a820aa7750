/*
 * Reads the brand, the model and the Android release straight from android.os.Build, and the app's
 * version name from PackageManager, for feedback reports.
 */
package com.telvovel.qutigerlink.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Phone and app facts sent with feedback.
 */
public class SystemUtil {

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /** The app's version name, or "" when it cannot be read. */
    public static String getAppVersion(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // versionName may be null, so both a null name and a failed lookup come back as "",
            // and callers never see null.
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
