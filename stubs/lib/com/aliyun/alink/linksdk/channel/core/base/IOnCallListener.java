// Replacement for the Aliyun IoT SDK's IOnCallListener (not served); called on the main thread.
package com.aliyun.alink.linksdk.channel.core.base;

public interface IOnCallListener {
    void onSuccess(ARequest request, AResponse response);

    void onFailed(ARequest request, AError error);

    boolean needUISafety();
}
