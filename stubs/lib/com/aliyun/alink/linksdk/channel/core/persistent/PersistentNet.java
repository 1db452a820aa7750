// Replacement for the Aliyun IoT SDK's PersistentNet (not served): one MQTT session, carried to an in-process cloud.
package com.aliyun.alink.linksdk.channel.core.persistent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.aliyun.alink.linksdk.channel.core.base.AError;
import com.aliyun.alink.linksdk.channel.core.base.ARequest;
import com.aliyun.alink.linksdk.channel.core.base.AResponse;
import com.aliyun.alink.linksdk.channel.core.base.IOnCallListener;
import com.aliyun.alink.linksdk.channel.core.persistent.event.PersistentEventDispatcher;
import com.aliyun.alink.linksdk.channel.core.persistent.mqtt.MqttInitParams;
import com.aliyun.alink.linksdk.channel.core.persistent.mqtt.request.MqttPublishRequest;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Every outcome and push reaches its listener on the main thread. With no cloud plugged in,
 * connecting fails as it would without a network.
 */
public class PersistentNet {

    /** The network seam (not an SDK member): the cloud this process reaches, plugged in with setCloud. */
    public interface Cloud {
        /** Logs a session in; its pushes go to downlink. False when the cloud refuses it. */
        boolean connect(MqttInitParams params, Downlink downlink);

        /** Takes a publish of a logged-in session. */
        void publish(String topic, String payload);
    }

    /** Where the cloud pushes a message for the session. */
    public interface Downlink {
        void push(String topic, String payload);
    }

    private static final PersistentNet INSTANCE = new PersistentNet();
    private static volatile Cloud cloud;
    private volatile boolean connected;
    private final Set<String> topics = new CopyOnWriteArraySet<>();

    public static PersistentNet getInstance() {
        return INSTANCE;
    }

    /**
     * Plugs in a cloud (on the main thread); a session with the cloud before is lost, and the
     * state listeners hear so.
     */
    public static void setCloud(Cloud c) {
        cloud = c;
        if (INSTANCE.connected) {
            INSTANCE.destroy();
            PersistentEventDispatcher.getInstance().dispatchState(false);
        }
    }

    /** Connects (again, on each call); the state listeners hear the outcome. */
    public void init(Context context, MqttInitParams params) {
        Cloud c = cloud;
        topics.clear();
        connected = c != null && c.connect(params, this::arrive);
        final boolean ok = connected;
        post(() -> PersistentEventDispatcher.getInstance().dispatchState(ok));
    }

    public void subscribe(final String topic, final IOnSubscribeListener listener) {
        if (connected) {
            topics.add(topic);
            post(() -> listener.onSuccess(topic));
        } else {
            post(() -> listener.onFailed(topic, notConnected()));
        }
    }

    public void unSubscribe(String topic, IOnSubscribeListener listener) {
        topics.remove(topic);
    }

    public void asyncSend(final ARequest request, final IOnCallListener listener) {
        Cloud c = cloud;
        if (!connected || c == null) {
            post(() -> listener.onFailed(request, notConnected()));
            return;
        }
        MqttPublishRequest publish = (MqttPublishRequest) request;
        post(() -> listener.onSuccess(request, new AResponse()));
        c.publish(publish.topic, String.valueOf(publish.payloadObj));
    }

    public void destroy() {
        connected = false;
        topics.clear();
    }

    /** A push from the cloud; kept only on a subscribed topic of a live session. */
    private void arrive(final String topic, final String payload) {
        if (connected && topics.contains(topic)) {
            post(() -> PersistentEventDispatcher.getInstance().dispatchPush(topic, payload));
        }
    }

    private static AError notConnected() {
        return new AError(-1, "not connected");
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
