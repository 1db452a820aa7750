// Replacement for the Aliyun IoT SDK's IConnectionStateListener (not served); called on the main thread.
package com.aliyun.alink.linksdk.channel.core.persistent.event;

public interface IConnectionStateListener {
    void onConnected();

    void onDisconnect();

    void onConnectFail(String msg);
}
