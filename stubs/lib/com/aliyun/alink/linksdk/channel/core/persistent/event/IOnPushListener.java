// Replacement for the Aliyun IoT SDK's IOnPushListener (not served); called on the main thread.
package com.aliyun.alink.linksdk.channel.core.persistent.event;

public interface IOnPushListener {
    void onCommand(String topic, String payload);

    boolean shouldHandle(String topic);
}
