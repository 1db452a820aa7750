// Replacement for the Aliyun IoT SDK's MqttPublishRequest (not served): one publish.
package com.aliyun.alink.linksdk.channel.core.persistent.mqtt.request;

import com.aliyun.alink.linksdk.channel.core.base.ARequest;

public class MqttPublishRequest extends ARequest {
    public boolean isRPC;
    public String topic;
    /** The payload; its toString() is what gets published. */
    public Object payloadObj;
}
