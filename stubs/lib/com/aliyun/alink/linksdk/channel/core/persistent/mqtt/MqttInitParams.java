// Replacement for the Aliyun IoT SDK's MqttInitParams (not served): the identity a session logs in with.
package com.aliyun.alink.linksdk.channel.core.persistent.mqtt;

public class MqttInitParams {
    public final String productKey;
    public final String deviceName;
    public final String deviceSecret;

    public MqttInitParams(String productKey, String deviceName, String deviceSecret) {
        this.productKey = productKey;
        this.deviceName = deviceName;
        this.deviceSecret = deviceSecret;
    }
}
