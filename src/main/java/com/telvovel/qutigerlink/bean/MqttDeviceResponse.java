/*
 * Callback pair for a device request: success with content, or failure with a message.
 */
package com.telvovel.qutigerlink.bean;

public interface MqttDeviceResponse {
    void onSuccess(int code, String content);
    void onFailed(int code, String msg);
}
