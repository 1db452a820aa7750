// Replacement for the Aliyun IoT SDK's PersistentEventDispatcher (not served): the connection-state and push listeners.
package com.aliyun.alink.linksdk.channel.core.persistent.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Listeners are always called on the main thread, whatever the needUISafety flag says. */
public class PersistentEventDispatcher {
    private static final PersistentEventDispatcher INSTANCE = new PersistentEventDispatcher();
    private final List<IConnectionStateListener> stateListeners = new CopyOnWriteArrayList<>();
    private final List<IOnPushListener> pushListeners = new CopyOnWriteArrayList<>();

    public static PersistentEventDispatcher getInstance() {
        return INSTANCE;
    }

    public void registerOnTunnelStateListener(IConnectionStateListener listener, boolean needUISafety) {
        stateListeners.add(listener);
    }

    public void unregisterOnTunnelStateListener(IConnectionStateListener listener) {
        stateListeners.remove(listener);
    }

    public void registerOnPushListener(IOnPushListener listener, boolean needUISafety) {
        pushListeners.add(listener);
    }

    public void unregisterOnPushListener(IOnPushListener listener) {
        pushListeners.remove(listener);
    }

    /** PersistentNet's report of a connect attempt (not an SDK member); main thread. */
    public void dispatchState(boolean connected) {
        for (IConnectionStateListener listener : stateListeners) {
            if (connected) {
                listener.onConnected();
            } else {
                listener.onConnectFail("no connection to the cloud");
            }
        }
    }

    /** PersistentNet's delivery of a push (not an SDK member); main thread. */
    public void dispatchPush(String topic, String payload) {
        for (IOnPushListener listener : pushListeners) {
            if (listener.shouldHandle(topic)) {
                listener.onCommand(topic, payload);
            }
        }
    }
}
