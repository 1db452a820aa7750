// Replacement for the Aliyun IoT SDK's MqttConfigure (not served): the identity the app sets and reads.
package com.aliyun.alink.linksdk.channel.core.persistent.mqtt;

public class MqttConfigure {
    public static String productKey;
    public static String deviceName;
    public static String deviceSecret;
    /** Unused by the in-process link, which reaches the cloud plugged into PersistentNet. */
    public static String mqttHost;
}
