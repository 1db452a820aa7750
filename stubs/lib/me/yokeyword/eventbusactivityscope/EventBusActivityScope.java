package me.yokeyword.eventbusactivityscope;

import android.app.Activity;

import org.greenrobot.eventbus.EventBus;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Replacement for the eventbus-activity-scope library (not served), written from the app's
 * callers: one EventBus per activity, made on first use and dropped with the activity.
 */
public class EventBusActivityScope {
    private static final Map<Activity, EventBus> BUSES = new WeakHashMap<>();

    public static synchronized EventBus getDefault(Activity activity) {
        return BUSES.computeIfAbsent(activity, a -> new EventBus());
    }
}
