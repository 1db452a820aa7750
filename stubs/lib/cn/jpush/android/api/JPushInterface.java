// Stand-in for the push-notification SDK (not rebuilt): the app starts it, so both calls do nothing; the broadcast names are those the service sends.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";

    public static void setDebugMode(boolean debug) {
    }

    /**
     * Empty here; JPush's init starts its push service.
     */
    public static void init(Context context) {
    }
}
