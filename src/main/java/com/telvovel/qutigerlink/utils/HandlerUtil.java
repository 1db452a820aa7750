/*
 * Sends messages to a Handler through overloads that differ only in which of arg1, obj and a "mac"
 * string they fill. All of them funnel into send, which drops the message when the handler is
 * null. arg2 is always 0.
 */
package com.telvovel.qutigerlink.utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Sends a message to a handler; a null handler is ignored.
 */
public class HandlerUtil {

    public static void sendMessage(int what, Handler handler) {
        send(what, 0, null, null, handler);
    }

    public static void sendMessage(int what, Object obj, Handler handler) {
        send(what, 0, null, obj, handler);
    }

    public static void sendMessage(int what, int arg1, Object obj, Handler handler) {
        send(what, arg1, null, obj, handler);
    }

    /**
     * The address goes into the message's data under "mac".
     */
    public static void sendMessage(int what, int arg1, String mac, Object obj, Handler handler) {
        Bundle bundle = new Bundle();
        // A null mac is still stored under the key, as a null value.
        bundle.putString("mac", mac);
        send(what, arg1, bundle, obj, handler);
    }

    private static void send(int what, int arg1, Bundle data, Object obj, Handler handler) {
        if (handler == null) {
            return;
        }
        // obtainMessage takes the message from the pool with this handler as its target.
        Message msg = handler.obtainMessage(what, arg1, 0, obj);
        // Only the mac overload passes a bundle, so other messages leave their data untouched.
        if (data != null) {
            msg.setData(data);
        }
        handler.sendMessage(msg);
    }
}
