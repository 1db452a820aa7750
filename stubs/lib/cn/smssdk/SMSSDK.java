// Stand-in for the SMS verification service (not rebuilt): it makes a code per phone, writes it to
// the log as if it had been sent, and checks the code submitted for that phone.
package cn.smssdk;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class SMSSDK {
    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;
    public static final int RESULT_COMPLETE = -1;
    public static final int RESULT_ERROR = 0;

    /** Told each outcome: RESULT_COMPLETE with the phone, or RESULT_ERROR with a Throwable. */
    public interface EventHandler {
        void afterEvent(int event, int result, Object data);
    }

    private static final List<EventHandler> handlers = new ArrayList<>();
    private static final Map<String, String> codes = new HashMap<>();
    private static final Random random = new Random();

    public static synchronized void registerEventHandler(EventHandler handler) {
        handlers.add(handler);
    }

    public static synchronized void unregisterEventHandler(EventHandler handler) {
        handlers.remove(handler);
    }

    /** Makes a new code for the phone (country code without "+") and "sends" it to the log. */
    public static synchronized void getVerificationCode(String country, String phone) {
        String code = String.format("%04d", random.nextInt(10000));
        codes.put(country + "-" + phone, code);
        String text = "SMS to +" + country + " " + phone + ": verification code " + code;
        Log.i("SMSSDK", text);
        System.out.println(text);
        // Handlers are told at once, on the caller's thread and under this lock; SMSSDK reports
        // only after its server answers.
        afterEvent(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, phone);
    }

    /** A right code is used up; a wrong one is an error whose message is JSON with "detail". */
    public static synchronized void submitVerificationCode(String country, String phone, String code) {
        String key = country + "-" + phone;
        if (code != null && code.equals(codes.get(key))) {
            codes.remove(key);
            afterEvent(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, phone);
        } else {
            afterEvent(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR,
                    new Throwable("{\"status\":400,\"detail\":\"Wrong verification code\"}"));
        }
    }

    private static void afterEvent(int event, int result, Object data) {
        for (EventHandler handler : new ArrayList<>(handlers)) {
            handler.afterEvent(event, result, data);
        }
    }
}
