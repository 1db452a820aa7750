/*
 * Passes info-level lines straight to android.util.Log under the caller's tag.
 */
package com.telvovel.qutigerlink.utils;

import android.util.Log;

/**
 * Log wrapper.
 */
public class LogUtil {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
