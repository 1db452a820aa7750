// Stand-in for the cloud MQTT service (a server that commands other machines; not rebuilt): it hands the app's publishes on /<pk>/<dn>/update to the plug named in Target and pushes the plug's replies on /<pk>/<dn>/get.
package standin;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.linksdk.channel.core.persistent.PersistentNet;
import com.aliyun.alink.linksdk.channel.core.persistent.mqtt.MqttInitParams;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** A plug answers only while online (on Wi-Fi with the credentials the app wrote to it). */
public final class MqttCloud implements PersistentNet.Cloud {
    /** Logged-in sessions by "/<pk>/<dn>". */
    private static final Map<String, PersistentNet.Downlink> SESSIONS = new ConcurrentHashMap<>();

    /** Plugs a fresh cloud, with no sessions, into the app's MQTT link. */
    public static void start() {
        SESSIONS.clear();
        PersistentNet.setCloud(new MqttCloud());
    }

    /** A session logs in with a device name and secret. */
    @Override
    public boolean connect(MqttInitParams params, PersistentNet.Downlink downlink) {
        if (params.deviceName == null || params.deviceName.isEmpty()
                || params.deviceSecret == null || params.deviceSecret.isEmpty()) {
            // Any non-empty secret logs in here and is never checked against the device; the real
            // cloud service refuses a device whose secret does not match.
            return false;
        }
        SESSIONS.put("/" + params.productKey + "/" + params.deviceName, downlink);
        return true;
    }

    @Override
    public void publish(String topic, String payload) {
        String session = topic.endsWith("/update") ? topic.substring(0, topic.length() - "/update".length()) : "";
        PersistentNet.Downlink downlink = SESSIONS.get(session);
        Plug plug = Plug.get(JSON.parseObject(payload).getString("Target"));
        if (downlink != null && plug != null && plug.online()) {
            for (String reply : plug.answer(payload)) {
                downlink.push(session + "/get", reply);
            }
        }
    }

    /** A plug's own report (its button) goes to every session. */
    static void broadcast(String report) {
        for (Map.Entry<String, PersistentNet.Downlink> e : SESSIONS.entrySet()) {
            e.getValue().push(e.getKey() + "/get", report);
        }
    }
}
