package com.uuzuche.lib_zxing.activity;

import android.content.Context;

/**
 * Replacement for the lib_zxing library's ZXingLibrary (not served), written from its one caller
 * (MyApplication). The library keeps the screen size here for its own scanner screen; the app
 * scans in its own DeviceScanActivity with zxing core, so there is nothing to keep.
 */
public class ZXingLibrary {

    public static void initDisplayOpinion(Context context) {
    }
}
