/*
 * Shows short toasts on the main thread, either directly or by posting them to the main looper.
 * The MQTT variant makes exactly the same call.
 */
package com.telvovel.qutigerlink.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Short toasts, callable from any thread (off the main thread they are posted to it).
 */
public class ToastUtil {

    public static void shortToast(final Context context, final String text) {
        // On a thread without a looper, myLooper is null, so the call falls through to the post.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            return;
        }
        // The posted runnable holds the context and text until the main thread runs it.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** Used from MQTT callbacks, which do not run on the main thread. */
    public static void shortToastForMqtt(Context context, String text) {
        shortToast(context, text);
    }
}
