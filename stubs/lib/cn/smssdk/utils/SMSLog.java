// Stand-in for the SMS service's logger (not rebuilt): writes warnings to android.util.Log.
package cn.smssdk.utils;

import android.util.Log;

public class SMSLog {
    private static final SMSLog instance = new SMSLog();

    public static SMSLog getInstance() {
        return instance;
    }

    public void w(Throwable t) {
        Log.w("SMSLog", t);
    }
}
