/*
 * Callback that receives a result tagged with an integer data type.
 */
package com.telvovel.qutigerlink.bean;

public interface MqttCallBack {
    void onResponse(int dataType, Object data);
}
