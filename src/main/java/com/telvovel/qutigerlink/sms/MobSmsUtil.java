/*
 * Wraps SMSSDK with at most one static EventHandler at a time. registerEventHandler replaces any
 * earlier one, and unregisterEventHandler should be called when the receiving screen goes away, so
 * results stop reaching its Handler.
 */
package com.telvovel.qutigerlink.sms;

import android.os.Handler;

import cn.smssdk.SMSSDK;

/**
 * Gets and checks SMS verification codes. Each outcome goes to the one registered Handler as a
 * Message with arg1 = event, arg2 = result and obj = data (a Throwable when it failed).
 */
public class MobSmsUtil {
    private static SMSSDK.EventHandler eventHandler;

    public static void registerEventHandler(final Handler handler) {
        // Unregistering first keeps two screens from both receiving SMS results.
        unregisterEventHandler();
        eventHandler = new SMSSDK.EventHandler() {
            @Override
            public void afterEvent(int event, int result, Object data) {
                // what is 0 for every event, so receivers tell events apart by arg1.
                handler.sendMessage(handler.obtainMessage(0, event, result, data));
            }
        };
        SMSSDK.registerEventHandler(eventHandler);
    }

    public static void unregisterEventHandler() {
        if (eventHandler != null) {
            SMSSDK.unregisterEventHandler(eventHandler);
            eventHandler = null;
        }
    }

    /** country is the code as shown, e.g. "+86". */
    public static void getVerificationCode(String country, String phone) {
        // The plus sign is stripped, so "+86" is sent as "86".
        SMSSDK.getVerificationCode(country.replace("+", ""), phone);
    }

    public static void submitVerificationCode(String country, String phone, String code) {
        SMSSDK.submitVerificationCode(country.replace("+", ""), phone, code);
    }
}
