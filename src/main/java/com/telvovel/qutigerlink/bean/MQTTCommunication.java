/*
 * Keeps one shared MQTT link to the Alibaba Cloud IoT platform, sends JSON requests through it and
 * turns pushed JSON replies into typed result objects. getInstance builds the instance. The
 * constructor picks a region from the time zone, loads device credentials from preferences,
 * initialises PersistentNet and registers a connection-state listener. On connect,
 * setResultResponce subscribes to the get topic, and only a confirmed subscription marks the link
 * usable. Each send method checks that static flag and then publishes a bean to the update topic,
 * while getDeviceNotice registers keyed push listeners that route incoming messages to numeric
 * callback codes.
 */
package com.telvovel.qutigerlink.bean;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.linksdk.channel.core.base.AError;
import com.aliyun.alink.linksdk.channel.core.base.ARequest;
import com.aliyun.alink.linksdk.channel.core.base.AResponse;
import com.aliyun.alink.linksdk.channel.core.base.IOnCallListener;
import com.aliyun.alink.linksdk.channel.core.persistent.IOnSubscribeListener;
import com.aliyun.alink.linksdk.channel.core.persistent.PersistentNet;
import com.aliyun.alink.linksdk.channel.core.persistent.event.IConnectionStateListener;
import com.aliyun.alink.linksdk.channel.core.persistent.event.IOnPushListener;
import com.aliyun.alink.linksdk.channel.core.persistent.event.PersistentEventDispatcher;
import com.aliyun.alink.linksdk.channel.core.persistent.mqtt.MqttConfigure;
import com.aliyun.alink.linksdk.channel.core.persistent.mqtt.MqttInitParams;
import com.aliyun.alink.linksdk.channel.core.persistent.mqtt.request.MqttPublishRequest;
import com.aliyun.alink.linksdk.tools.ALog;
import com.google.gson.Gson;
import com.telvovel.qutigerlink.R;
import com.telvovel.qutigerlink.constant.Constants;
import com.telvovel.qutigerlink.db.MySharedPreferences;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class MQTTCommunication {

    private static final String TAG = MQTTCommunication.class.getSimpleName();

    private Context mContext;

    /**
     * The one shared instance; getInstance replaces it only when the link is down and no
     * connection attempt is pending.
     */
    private static MQTTCommunication mqttCommunication;//单例

    /**
     * Static, so every instance and every listener callback share it. It becomes true only when
     * the subscription succeeds, not on connect alone, and it goes false on disconnect, connect
     * failure or subscription failure; every send method checks it first.
     */
    private static boolean isConnect;//MQTT是否连接

    /**
     * Maps caller-chosen keys to the push listeners registered with the dispatcher, so
     * deleteDeviceNotice can unregister them. Shared by every instance, so a listener added before
     * a reconnect can still be removed.
     */
    private static Map<String, IOnPushListener> plMAp;

    /**
     * Source of the stored device name and secret for each region.
     */
    private MySharedPreferences mySharedPreferences;

    /**
     * Topic subscribed once the link is up, built at construction from the product key and device
     * name.
     */
    private String getTopic;

    /**
     * Points at the push listener built most recently by getDeviceNotice; removal goes through the
     * map instead, because this field is overwritten on each new key.
     */
    IOnPushListener onPushListener = null;
    /**
     * Registered at the end of the constructor; getInstance unregisters it before building a
     * replacement, and onConnectFail unregisters and clears it.
     */
    IConnectionStateListener channelStateListener = null;
    /**
     * Rebuilt every time setResultResponce runs, so it always belongs to the latest subscription
     * attempt.
     */
    IOnSubscribeListener onSubscribeListener = null;

    /**
     * True from the start of the constructor until one of the outcome callbacks (subscribe success
     * or failure, disconnect, connect failure) clears it. Until then getInstance keeps returning
     * the same instance instead of starting a second attempt.
     */
    private static boolean isConnectting =false;

    public MQTTCommunication(Context context) {
        // Set before any setup so that the attempt counts as pending for getInstance from this
        // moment on.
        isConnectting = true;
        this.mContext = context;
        ALog.setLevel((byte) 1);
        mySharedPreferences = MySharedPreferences.getInstance(mContext);
        // Created only once and kept across instances, so keys registered through an earlier
        // instance can still be removed later.
        if (plMAp == null) {
            plMAp = new HashMap<>();
        }
        //判断时区
        TimeZone tz = TimeZone.getDefault();
        // The short name is taken without daylight time; both it and the zone ID feed the region
        // choice below.
        String shortName = tz.getDisplayName(false, TimeZone.SHORT);
        String timeStr = tz.getID();
        Log.i(TAG, "TimeZone: " + shortName + " ,id: " + timeStr);
        // Both values must match exactly. For example, a device in zone "Asia/Hong_Kong" fails the
        // ID test and takes the second branch, whatever its short name is.
        if ("GMT+08:00".equals(shortName) && "Asia/Shanghai".equals(timeStr)) {
            // This branch leaves MqttConfigure.mqttHost untouched. Since MqttConfigure fields are
            // static, a host set by an earlier instance in the same process stays in effect here.
            MqttConfigure.productKey = "YOUR_PRODUCT_KEY";
            //建立阿里云Mqtt平台的连接
            MqttConfigure.deviceName = mySharedPreferences.getStringValue("loginDeviceName");
            MqttConfigure.deviceSecret = mySharedPreferences.getStringValue("loginDeviceSecret");
        } else {
            // The second region sets the host explicitly and reads credentials stored under the
            // keys with the US suffix.
            MqttConfigure.mqttHost = "YOUR_PRODUCT_KEY_US.iot-as-mqtt.us-west-1.aliyuncs.com:1883";
            MqttConfigure.productKey = "YOUR_PRODUCT_KEY_US";
            //建立阿里云Mqtt平台的连接
            MqttConfigure.deviceName = mySharedPreferences.getStringValue("loginDeviceNameUS");
            MqttConfigure.deviceSecret = mySharedPreferences.getStringValue("loginDeviceSecretUS");
        }

        // Built from the static values just chosen, so the init call, the get topic and the update
        // topics of the send methods all use the same product key and device name.
        initParams = new MqttInitParams(MqttConfigure.productKey, MqttConfigure.deviceName, MqttConfigure.deviceSecret);
        PersistentNet.getInstance().init(mContext, initParams);
        //订阅平台返回的主题
        getTopic = "/" + MqttConfigure.productKey + "/" + MqttConfigure.deviceName + "/get";
        channelStateListener = new IConnectionStateListener() {

            @Override
            public void onConnected() {
                Log.i(TAG, "MQTT 连接成功");
                setResultResponce();
            }

            @Override
            public void onDisconnect() {
                Log.i(TAG, "MQTT 断开连接");
                isConnect = false;
                isConnectting = false;
            }

            @Override
            public void onConnectFail(String errorMsg) {
                Log.i(TAG, "MQTT 连接失败: " + errorMsg);
                isConnect = false;
                isConnectting = false;
                //清除原来的
                PersistentEventDispatcher.getInstance().unregisterOnTunnelStateListener(channelStateListener);
                channelStateListener=null;
                PersistentNet.getInstance().destroy();
            }
        };
        // Registered only after PersistentNet.init, so state callbacks refer to the connection
        // just initialised.
        PersistentEventDispatcher.getInstance().registerOnTunnelStateListener(channelStateListener, true);

    }

    /**
     * Builds a new instance only when the current one is not connected and no connection is in
     * progress. While connecting, it returns the existing instance, which is not yet usable, so
     * callers must check getMqttStatus before sending. A new instance replaces the old one's state
     * listener; the push listeners stay, under their keys.
     */
    public static MQTTCommunication getInstance(Context context) {
        Log.i(TAG, "isConnect=" + isConnect + " ,isConnectting=" + isConnectting);
        // First call: no instance and no pending attempt, so one is built. Connected: the existing
        // instance is returned. Disconnected with an attempt pending: the existing instance is
        // returned unchanged.
        if (null == mqttCommunication || !isConnect) {
            if(!isConnectting){
                if (mqttCommunication != null) {
                    // The old state listener is removed so that callbacks from the stale
                    // connection cannot reset the shared flags after the new instance starts.
                    PersistentEventDispatcher.getInstance().unregisterOnTunnelStateListener(mqttCommunication.channelStateListener);
                }
                mqttCommunication = new MQTTCommunication(context);
            }
        }
        return mqttCommunication;
    }

    /**
     * Reads the shared static flag, so it gives the same answer on every instance.
     */
    public boolean getMqttStatus(){
        return  isConnect;
    }


    //订阅成功或者失败的结果通知
    public void setResultResponce() {

        onSubscribeListener = new IOnSubscribeListener() {

            @Override
            public void onSuccess(String topic) {
                Log.i(TAG, "MQTT 订阅成功: " + topic);

                isConnect = true;
                isConnectting = false;
            }

            @Override
            public void onFailed(String topic, AError error) {
                Log.i(TAG, "MQTT 订阅失败: " + error.getMsg());

                isConnect = false;
                isConnectting = false;
                //清除原来的
                PersistentNet.getInstance().unSubscribe(getTopic, onSubscribeListener);
                onSubscribeListener=null;

                PersistentNet.getInstance().destroy();//销毁Mqtt服务
            }

            @Override
            public boolean needUISafety() {
                return false;
            }
        };
        PersistentNet.getInstance().subscribe(getTopic, onSubscribeListener);
    }


    /**
     * isConnect is static, so this.isConnect reads the same shared flag as getMqttStatus.
     */
    public boolean isDeviceConnected() {
        return this.isConnect;
    }

    /**
     * The parameters handed to PersistentNet.init in the constructor.
     */
    MqttInitParams initParams;


    /*
     * 获取设备信息
     * */
    public void getDeviceInfo(DeviceInfoBean infoBean, final MqttDeviceResponse mqttDeviceResponse) {
        // Read from the static configuration at call time; for product key "pk" and device name
        // "dev" the topic is "/pk/dev/update".
        String devTopic = "/" + MqttConfigure.productKey + "/" + MqttConfigure.deviceName + "/update";
        //判断是否连接mqtt,没有则直接返回错误信息
        if (!isConnect) {
            // Without a connection the failure callback runs at once on the caller's thread,
            // before this method returns, and nothing is sent.
            mqttDeviceResponse.onFailed(Constants.MQTT_NOT_CONNECT, mContext.getResources().getString(R.string.mqtt_not_connect));
        } else {
            //向平台发送消息
            MqttPublishRequest request = new MqttPublishRequest();
            // Marked as a plain publish; the success callback below says the send completed, not
            // that the device answered.
            request.isRPC = false;
            request.topic = devTopic;
            // The bean is serialised by fastjson into the payload string; its JSON keys come from
            // the bean class.
            String msg = JSON.toJSONString(infoBean);
            request.payloadObj = msg;
            PersistentNet.getInstance().asyncSend(request, new IOnCallListener() {
                @Override
                public void onSuccess(ARequest aRequest, AResponse aResponse) {
                    Log.i(TAG, "send , onSuccess");
                    mqttDeviceResponse.onSuccess(Constants.MQTT_SEND_MESSAGE_SUCCESS, mContext.getResources().getString(R.string.mqtt_send_message_success));
                }

                @Override
                public void onFailed(ARequest aRequest, AError aError) {
                    Log.i(TAG, "send , onFailed");
                    // The failure text is the localised failure string followed directly by the
                    // library's error message.
                    mqttDeviceResponse.onFailed(Constants.MQTT_SEND_MESSAGE_FAILURE, mContext.getResources().getString(R.string.mqtt_send_message_failure) + aError.getMsg());
                }

                @Override
                public boolean needUISafety() {
                    return false;
                }
            });
        }
    }

    /*
     * 获取设备当前状态
     * */
    public void getDeviceStatus(DeviceStatusBean deviceStatusBean, MqttDeviceResponse mqttDeviceResponse) {
        String devTopic = "/" + MqttConfigure.productKey + "/" + MqttConfigure.deviceName + "/update";
        if (!isConnect) {
            mqttDeviceResponse.onFailed(Constants.MQTT_NOT_CONNECT, mContext.getResources().getString(R.string.mqtt_not_connect));
        } else {
            //向平台发送消息
            MqttPublishRequest request = new MqttPublishRequest();
            request.isRPC = false;
            request.topic = devTopic;
            String msg = JSON.toJSONString(deviceStatusBean);
            request.payloadObj = msg;
            PersistentNet.getInstance().asyncSend(request, new IOnCallListener() {


                @Override
                public void onSuccess(ARequest aRequest, AResponse aResponse) {
                    Log.i(TAG, "send , onSuccess");
                    mqttDeviceResponse.onSuccess(Constants.MQTT_SEND_MESSAGE_SUCCESS, mContext.getResources().getString(R.string.mqtt_send_message_success));
                }

                @Override
                public void onFailed(ARequest aRequest, AError aError) {
                    Log.i(TAG, "send , onFailed");
                    // Unlike the other send methods, this failure passes only the error code as
                    // the message, so code 4201 would arrive as the string "4201".
                    mqttDeviceResponse.onFailed(Constants.MQTT_SEND_MESSAGE_FAILURE, "" + aError.getCode());
                    Log.i(TAG, "errorCode: " + aError.getCode());
                }

                @Override
                public boolean needUISafety() {
                    return false;
                }
            });
        }
    }

    /*
     * 设置插座开关
     * */
    public void setDevicePower(DevicePowerBean devicePowerBean, final MqttDeviceResponse mqttDeviceResponse) {
        String devTopic = "/" + MqttConfigure.productKey + "/" + MqttConfigure.deviceName + "/update";
        if (!isConnect) {
            mqttDeviceResponse.onFailed(Constants.MQTT_NOT_CONNECT, mContext.getResources().getString(R.string.mqtt_not_connect));
        } else {
            //向平台发送消息
            MqttPublishRequest request = new MqttPublishRequest();
            request.isRPC = false;
            request.topic = devTopic;
            String msg = JSON.toJSONString(devicePowerBean);
            request.payloadObj = msg;
            PersistentNet.getInstance().asyncSend(request, new IOnCallListener() {

                @Override
                public void onSuccess(ARequest aRequest, AResponse aResponse) {
                    Log.i(TAG, "send , onSuccess");
                    mqttDeviceResponse.onSuccess(Constants.MQTT_SEND_MESSAGE_SUCCESS, mContext.getResources().getString(R.string.mqtt_send_message_success));
                }

                @Override
                public void onFailed(ARequest aRequest, AError aError) {
                    Log.i(TAG, "send , onFailed");
                    mqttDeviceResponse.onFailed(Constants.MQTT_SEND_MESSAGE_FAILURE, mContext.getResources().getString(R.string.mqtt_send_message_failure) + aError.getMsg());
                }

                @Override
                public boolean needUISafety() {
                    return false;
                }
            });

        }
    }

    /*
     * 查询定时信息
     *  */
    public void getDeviceTaskInfo(DeviceTaskInfo taskInfo, MqttDeviceResponse mqttDeviceResponse) {
        String devTopic = "/" + MqttConfigure.productKey + "/" + MqttConfigure.deviceName + "/update";
        if (!isConnect) {
            mqttDeviceResponse.onFailed(Constants.MQTT_NOT_CONNECT, mContext.getResources().getString(R.string.mqtt_not_connect));
        } else {
            //向平台发送消息
            MqttPublishRequest request = new MqttPublishRequest();
            request.isRPC = false;
            request.topic = devTopic;
            String msg = JSON.toJSONString(taskInfo);
            request.payloadObj = msg;
            PersistentNet.getInstance().asyncSend(request, new IOnCallListener() {

                @Override
                public void onSuccess(ARequest aRequest, AResponse aResponse) {
                    Log.i(TAG, "send , onSuccess");
                    mqttDeviceResponse.onSuccess(Constants.MQTT_SEND_MESSAGE_SUCCESS, mContext.getResources().getString(R.string.mqtt_send_message_success));
                }

                @Override
                public void onFailed(ARequest aRequest, AError aError) {
                    Log.i(TAG, "send , onFailed");
                    mqttDeviceResponse.onFailed(Constants.MQTT_SEND_MESSAGE_FAILURE, mContext.getResources().getString(R.string.mqtt_send_message_failure) + aError.getMsg());
                }

                @Override
                public boolean needUISafety() {
                    return false;
                }
            });
        }
    }

    /*
     * 设置定时任务
     * */
    public void setDeviceTask(DeviceTaskSet deviceTaskSet, final MqttDeviceResponse mqttDeviceResponse) {
        String devTopic = "/" + MqttConfigure.productKey + "/" + MqttConfigure.deviceName + "/update";
        if (!isConnect) {
            mqttDeviceResponse.onFailed(Constants.MQTT_NOT_CONNECT, mContext.getResources().getString(R.string.mqtt_not_connect));
        } else {
            //向平台发送消息
            MqttPublishRequest request = new MqttPublishRequest();
            request.isRPC = false;
            request.topic = devTopic;
            String msg = JSON.toJSONString(deviceTaskSet);
            request.payloadObj = msg;
            PersistentNet.getInstance().asyncSend(request, new IOnCallListener() {

                @Override
                public void onSuccess(ARequest aRequest, AResponse aResponse) {
                    Log.i(TAG, "send , onSuccess");
                    mqttDeviceResponse.onSuccess(Constants.MQTT_SEND_MESSAGE_SUCCESS, mContext.getResources().getString(R.string.mqtt_send_message_success));
                }

                @Override
                public void onFailed(ARequest aRequest, AError aError) {
                    Log.i(TAG, "send , onFailed");
                    mqttDeviceResponse.onFailed(Constants.MQTT_SEND_MESSAGE_FAILURE, mContext.getResources().getString(R.string.mqtt_send_message_failure) + aError.getMsg());
                }

                @Override
                public boolean needUISafety() {
                    return false;
                }
            });
        }
    }

    /*
     * 查询自动断网重启信息
     * */
    public void getDeviceRestartInfo(DeviceRestartInfo restartInfo, MqttDeviceResponse mqttDeviceResponse) {
        String devTopic = "/" + MqttConfigure.productKey + "/" + MqttConfigure.deviceName + "/update";
        if (!isConnect) {
            mqttDeviceResponse.onFailed(Constants.MQTT_NOT_CONNECT, mContext.getResources().getString(R.string.mqtt_not_connect));
        } else {
            //向平台发送消息
            MqttPublishRequest request = new MqttPublishRequest();
            request.isRPC = false;
            request.topic = devTopic;
            String requestStr = JSON.toJSONString(restartInfo);
            request.payloadObj = requestStr;
            PersistentNet.getInstance().asyncSend(request, new IOnCallListener() {

                @Override
                public void onSuccess(ARequest aRequest, AResponse aResponse) {
                    Log.i(TAG, "send , onSuccess");
                    mqttDeviceResponse.onSuccess(Constants.MQTT_SEND_MESSAGE_SUCCESS, mContext.getResources().getString(R.string.mqtt_send_message_success));
                }

                @Override
                public void onFailed(ARequest aRequest, AError aError) {
                    Log.i(TAG, "send , onFailed");
                    mqttDeviceResponse.onFailed(Constants.MQTT_SEND_MESSAGE_FAILURE, mContext.getResources().getString(R.string.mqtt_send_message_failure) + aError.getMsg());
                }

                @Override
                public boolean needUISafety() {
                    return false;
                }
            });
        }
    }

    /*
     * 设置自动断网重启信息
     * */
    public void setDeviceRestart(DeviceRestartSet deviceRestartSet, final MqttDeviceResponse mqttDeviceResponse) {
        String devTopic = "/" + MqttConfigure.productKey + "/" + MqttConfigure.deviceName + "/update";
        if (!isConnect) {
            mqttDeviceResponse.onFailed(Constants.MQTT_NOT_CONNECT, mContext.getResources().getString(R.string.mqtt_not_connect));
        } else {
            //向平台发送消息
            MqttPublishRequest request = new MqttPublishRequest();
            request.isRPC = false;
            request.topic = devTopic;
            String requestStr = JSON.toJSONString(deviceRestartSet);
            request.payloadObj = requestStr;
            PersistentNet.getInstance().asyncSend(request, new IOnCallListener() {

                @Override
                public void onSuccess(ARequest aRequest, AResponse aResponse) {
                    Log.i(TAG, "send , onSuccess");
                    mqttDeviceResponse.onSuccess(Constants.MQTT_SEND_MESSAGE_SUCCESS, mContext.getResources().getString(R.string.mqtt_send_message_success));
                }

                @Override
                public void onFailed(ARequest aRequest, AError aError) {
                    Log.i(TAG, "send , onFailed");
                    mqttDeviceResponse.onFailed(Constants.MQTT_SEND_MESSAGE_FAILURE, mContext.getResources().getString(R.string.mqtt_send_message_failure) + aError.getMsg());
                }

                @Override
                public boolean needUISafety() {
                    return false;
                }
            });
        }
    }

    /*
     * 查询是否有新固件
     * */
    public void queryDeviceFirmware(DeviceFirmware deviceFirmware, final MqttDeviceResponse mqttDeviceResponse) {
        String devTopic = "/" + MqttConfigure.productKey + "/" + MqttConfigure.deviceName + "/update";
        if (!isConnect) {
            mqttDeviceResponse.onFailed(Constants.MQTT_NOT_CONNECT, mContext.getResources().getString(R.string.mqtt_not_connect));
        } else {
            //向平台发送消息
            MqttPublishRequest request = new MqttPublishRequest();
            request.isRPC = false;
            request.topic = devTopic;
            String requestStr = JSON.toJSONString(deviceFirmware);
            Log.i(TAG, "查询是否有新固件-->" + requestStr);
            request.payloadObj = requestStr;
            PersistentNet.getInstance().asyncSend(request, new IOnCallListener() {

                @Override
                public void onSuccess(ARequest aRequest, AResponse aResponse) {
                    Log.i(TAG, "send , onSuccess");
                    mqttDeviceResponse.onSuccess(Constants.MQTT_SEND_MESSAGE_SUCCESS, mContext.getResources().getString(R.string.mqtt_send_message_success));
                }

                @Override
                public void onFailed(ARequest aRequest, AError aError) {
                    Log.i(TAG, "send , onFailed");
                    mqttDeviceResponse.onFailed(Constants.MQTT_SEND_MESSAGE_FAILURE, mContext.getResources().getString(R.string.mqtt_send_message_failure) + aError.getMsg());
                }

                @Override
                public boolean needUISafety() {
                    return false;
                }
            });
        }
    }

    /*
     * 获取设备升级进度
     * */
    public void getDeviceUpdateProgress(DeviceUpdate deviceUpdate, final MqttDeviceResponse mqttDeviceResponse) {
        String devTopic = "/" + MqttConfigure.productKey + "/" + MqttConfigure.deviceName + "/update";
        if (!isConnect) {
            mqttDeviceResponse.onFailed(Constants.MQTT_NOT_CONNECT, mContext.getResources().getString(R.string.mqtt_not_connect));
        } else {
            //向平台发送消息
            MqttPublishRequest request = new MqttPublishRequest();
            request.isRPC = false;
            request.topic = devTopic;
            String requestStr = JSON.toJSONString(deviceUpdate);
            request.payloadObj = requestStr;
            PersistentNet.getInstance().asyncSend(request, new IOnCallListener() {

                @Override
                public void onSuccess(ARequest aRequest, AResponse aResponse) {
                    Log.i(TAG, "send , onSuccess");
                    mqttDeviceResponse.onSuccess(Constants.MQTT_SEND_MESSAGE_SUCCESS, mContext.getResources().getString(R.string.mqtt_send_message_success));
                }

                @Override
                public void onFailed(ARequest aRequest, AError aError) {
                    Log.i(TAG, "send , onFailed");
                    mqttDeviceResponse.onFailed(Constants.MQTT_SEND_MESSAGE_FAILURE, mContext.getResources().getString(R.string.mqtt_send_message_failure) + aError.getMsg());
                }

                @Override
                public boolean needUISafety() {
                    return false;
                }
            });
        }
    }

    /*
     * 查询断网设置
     * */
    public void getDeviceDisconnectSetting(DeviceDisconnectSetting deviceDisconnectSetting, final MqttDeviceResponse mqttDeviceResponse) {
        String devTopic = "/" + MqttConfigure.productKey + "/" + MqttConfigure.deviceName + "/update";
        if (!isConnect) {
            mqttDeviceResponse.onFailed(Constants.MQTT_NOT_CONNECT, mContext.getResources().getString(R.string.mqtt_not_connect));
        } else {
            //向平台发送消息
            MqttPublishRequest request = new MqttPublishRequest();
            request.isRPC = false;
            request.topic = devTopic;
            String requestStr = JSON.toJSONString(deviceDisconnectSetting);
            Log.i(TAG, "查询断网-->" + requestStr);
            request.payloadObj = requestStr;
            PersistentNet.getInstance().asyncSend(request, new IOnCallListener() {

                @Override
                public void onSuccess(ARequest aRequest, AResponse aResponse) {
                    Log.i(TAG, "send , onSuccess");
                    mqttDeviceResponse.onSuccess(Constants.MQTT_SEND_MESSAGE_SUCCESS, mContext.getResources().getString(R.string.mqtt_send_message_success));
                }

                @Override
                public void onFailed(ARequest aRequest, AError aError) {
                    Log.i(TAG, "send , onFailed");
                    mqttDeviceResponse.onFailed(Constants.MQTT_SEND_MESSAGE_FAILURE, mContext.getResources().getString(R.string.mqtt_send_message_failure) + aError.getMsg());
                }

                @Override
                public boolean needUISafety() {
                    return false;
                }
            });
        }
    }

    /*
     * 设置是否断网恢复重启
     * */
    public void setDeviceDisconnect(DeviceSetDisconnect deviceSetDisconnect, final MqttDeviceResponse mqttDeviceResponse) {
        String devTopic = "/" + MqttConfigure.productKey + "/" + MqttConfigure.deviceName + "/update";
        if (!isConnect) {
            mqttDeviceResponse.onFailed(Constants.MQTT_NOT_CONNECT, mContext.getResources().getString(R.string.mqtt_not_connect));
        } else {
            //向平台发送消息
            MqttPublishRequest request = new MqttPublishRequest();
            request.isRPC = false;
            request.topic = devTopic;
            String requestStr = JSON.toJSONString(deviceSetDisconnect);
            Log.i(TAG, "设置断网-->" + requestStr);
            request.payloadObj = requestStr;
            PersistentNet.getInstance().asyncSend(request, new IOnCallListener() {

                @Override
                public void onSuccess(ARequest aRequest, AResponse aResponse) {
                    Log.i(TAG, "send , onSuccess");
                    mqttDeviceResponse.onSuccess(Constants.MQTT_SEND_MESSAGE_SUCCESS, mContext.getResources().getString(R.string.mqtt_send_message_success));
                }

                @Override
                public void onFailed(ARequest aRequest, AError aError) {
                    Log.i(TAG, "send , onFailed");
                    mqttDeviceResponse.onFailed(Constants.MQTT_SEND_MESSAGE_FAILURE, mContext.getResources().getString(R.string.mqtt_send_message_failure) + aError.getMsg());
                }

                @Override
                public boolean needUISafety() {
                    return false;
                }
            });
        }
    }


    /*
     * 根据不同命令，返回不同的值
     * topic: 监听器在表中的唯一标识
     * */
    public void getDeviceNotice(final MqttCallBack mqttCallBack, String topic) {
        // A key already in the map is ignored, even when a different callback is passed, so the
        // first callback stays registered until deleteDeviceNotice removes it.
        if (!plMAp.containsKey(topic)) {
            // Every registered listener receives every push, so with two keys registered both
            // callbacks are run for each matching message.
            onPushListener = new IOnPushListener() {
                @Override
                public void onCommand(String s, String s1) {
                    Log.i(TAG, "MQTT 下行数据date: " + s1);

                    //判断接受的类型,根据固定唯一的模块判断
                    JSONObject jsonObject;
                    try {
                        // Text that fastjson cannot parse is dropped with no callback.
                        jsonObject = JSON.parseObject(s1);
                    } catch (JSONException e) {
                        return;
                    }
                    JSONArray jsonArray = jsonObject == null ? null : jsonObject.getJSONArray("params");
                    // A message that is no JSON object, or has no Service or no or an empty params
                    // array, reaches none of the branches and produces no callback. A message
                    // matching no branch is dropped the same way.
                    if (jsonArray != null && jsonArray.size() > 0 && jsonObject.getString("Service") != null) {
                        // Only the first entry of params decides the branch; any later entries are
                        // ignored for routing.
                        JSONObject params = (JSONObject) jsonObject.getJSONArray("params").get(0);
                        // The first matching branch wins. A status report whose first entry holds
                        // both "Device Vendor" and "Current Power" gives code 10 and never 20; one
                        // holding "Auto Restart" and "Success" gives 41, because the "Success"
                        // test comes first and does not check Service.
                        if (jsonObject.getString("Service").equals("status report") && params.containsKey("Device Vendor")) {
                            Log.i(TAG, "MQTT 获取设备信息");
                            // fastjson is used only for routing; Gson then parses the whole raw
                            // message again into the result class for this branch.
                            DeviceInfoResulte deviceInfoResulte = new Gson().fromJson(s1, DeviceInfoResulte.class);
                            // The numeric code tells the callback which result type it received;
                            // each branch pairs one code with one class.
                            mqttCallBack.onResponse(10, deviceInfoResulte);

                        } else if (jsonObject.getString("Service").equals("status report") && params.containsKey("Current Power")) {
                            Log.i(TAG, "MQTT 获取设备状态");
                            DeviceStatusResult deviceStatusResult = new Gson().fromJson(s1, DeviceStatusResult.class);
                            mqttCallBack.onResponse(20, deviceStatusResult);

                        } else if (jsonObject.getString("Service").equals("status report") && params.containsKey("Power Status")) {
                            Log.i(TAG, "MQTT 设置设备插座开关");
                            DevicePowerResult devicePowerResult = new Gson().fromJson(s1, DevicePowerResult.class);
                            mqttCallBack.onResponse(30, devicePowerResult);

                        } else if (params.containsKey("Scheduled Task") && !params.containsKey("Success")) {
                            Log.i(TAG, "MQTT 查询设备定时设置");
                            DeviceTaskInfoResult deviceTaskInfoResult = new Gson().fromJson(s1, DeviceTaskInfoResult.class);
                            mqttCallBack.onResponse(40, deviceTaskInfoResult);

                        } else if (params.containsKey("Success")) {
                            Log.i(TAG, "MQTT 设置设备定时");
                            DeviceTaskSetResult deviceTaskSetResult = new Gson().fromJson(s1, DeviceTaskSetResult.class);
                            mqttCallBack.onResponse(41, deviceTaskSetResult);

                        } else if (jsonObject.getString("Service").equals("status report") && params.containsKey("Auto Restart")) {
                            Log.i(TAG, "MQTT 查询或设置设备自动断网重启设置");
                            DeviceRestartInfoResult deviceRestartInfoResult = new Gson().fromJson(s1, DeviceRestartInfoResult.class);
                            mqttCallBack.onResponse(50, deviceRestartInfoResult);

                        } else if (jsonObject.getString("Service").equals("event report") && params.containsKey("Power Status")) {
                            Log.i(TAG, "MQTT 按键开关通知");
                            DeviceNotice deviceNotice = new Gson().fromJson(s1, DeviceNotice.class);
                            mqttCallBack.onResponse(60, deviceNotice);

                        } else if (jsonObject.getString("Service").equals("status report") && params.containsKey("New Firmware")) {
                            Log.i(TAG, "MQTT 查询是否有新固件");
                            DeviceFirmwareResult deviceFirmwareResult = new Gson().fromJson(s1, DeviceFirmwareResult.class);
                            mqttCallBack.onResponse(70, deviceFirmwareResult);

                        } else if (jsonObject.getString("Service").equals("event report") && params.containsKey("OTA Progress")) {
                            Log.i(TAG, "MQTT 更新固件进度");
                            DeviceUpdateProgress deviceUpdateProgress = new Gson().fromJson(s1, DeviceUpdateProgress.class);
                            mqttCallBack.onResponse(71, deviceUpdateProgress);

                        } else if (jsonObject.getString("Service").equals("status report") && params.containsKey("Disconnect Setting")) {
                            Log.i(TAG, "MQTT 查询设备断网设置");
                            DeviceDisconnectSettingResult deviceDisconnectSettingResult = new Gson().fromJson(s1, DeviceDisconnectSettingResult.class);
                            mqttCallBack.onResponse(80, deviceDisconnectSettingResult);

                        }

                    }
                }

                @Override
                public boolean shouldHandle(String s) {
                    return true;
                }

            };

            // Stored under the caller's key right after registration; that stored reference is the
            // only way deleteDeviceNotice can unregister this listener.
            PersistentEventDispatcher.getInstance().registerOnPushListener(onPushListener, true);
            plMAp.put(topic, onPushListener);

        }
    }

    /**
     * Unregisters and forgets the listener under this key; an unknown key does nothing, and
     * afterwards the same key can be registered again through getDeviceNotice.
     */
    public void deleteDeviceNotice(String topic) {
        if (plMAp.containsKey(topic)) {
            PersistentEventDispatcher.getInstance().unregisterOnPushListener(plMAp.get(topic));
            plMAp.remove(topic);
        }
    }


}
