/*
 * Renders the device list as cards and lets each card toggle its device's power, over MQTT when
 * the Bluetooth client reports state 0 and over Bluetooth otherwise. Binding reads a per-device
 * type code stored under deviceId + "deviceType" to pick the logo, the channel layout and the MQTT
 * payload form. It also merges the Bluetooth state with the Wi-Fi and MQTT values into a status
 * label. A switch click flips the shared DeviceEntity at once, restyles the card and saves the
 * whole list under "deviceEntityList". Navigation and long presses go to the registered
 * OnItemClickListener.
 */
package com.telvovel.qutigerlink.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aliyun.alink.linksdk.channel.core.persistent.mqtt.MqttConfigure;
import com.inuker.bluetooth.library.BluetoothClient;
import com.telvovel.qutigerlink.R;
import com.telvovel.qutigerlink.bean.DevicePowerBean;
import com.telvovel.qutigerlink.bean.MQTTCommunication;
import com.telvovel.qutigerlink.bean.MqttDeviceResponse;
import com.telvovel.qutigerlink.bluetoothkit.BleActionController;
import com.telvovel.qutigerlink.constant.Constants;
import com.telvovel.qutigerlink.db.MySharedPreferences;
import com.telvovel.qutigerlink.entity.DeviceEntity;
import com.telvovel.qutigerlink.utils.HandlerUtil;
import com.telvovel.qutigerlink.utils.NetHelper;
import com.telvovel.qutigerlink.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.RecyclerHolder> {

    private final String TAG = RecyclerAdapter.class.getSimpleName();
    /**
     * 记录点击时间
     */
    private Map<String, Long> clickTimeMap = new HashMap<>();
    private Context mContext;
    private List<DeviceEntity> devicesList;
    /**
     * Holds the most recently inflated row; each onCreateViewHolder call overwrites it.
     */
    private View view;
    /**
     * Receives DEVICE_BLE_DISCONNECTED messages from the switch listener and is passed to
     * BleActionController for Bluetooth commands.
     */
    private Handler mHandler;
    private MySharedPreferences mySharedPreferences;
    /**
     * Created by this adapter and queried for each device's connection state at bind time and
     * again on every accepted switch click.
     */
    private BluetoothClient mClient;
    /**
     * Filled by setDeviceStatusByMqtt from the MQTTCommunication singleton each time it sends.
     */
    private MQTTCommunication mqttCommunication;

    /**
     * item的点击和长按监听
     */
    private OnItemClickListener mOnItemClickListener;

    /**
     * The list is kept by reference, so status changes made by clicks land in the caller's objects
     * too.
     */
    public RecyclerAdapter(Context context, List<DeviceEntity> devicesList, Handler mHandler) {
        this.mContext = context;
        this.devicesList = devicesList;
        this.mHandler = mHandler;
        mClient = new BluetoothClient(context);
        mySharedPreferences = MySharedPreferences.getInstance(context);
    }

    @Override
    public RecyclerAdapter.RecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_device, null);
        return new RecyclerAdapter.RecyclerHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerAdapter.RecyclerHolder holder, int position) {
        final DeviceEntity deviceEntity = devicesList.get(position);
        // Each clickable view is tagged with its adapter position at bind time; the listeners
        // below capture the same position, so they act on the slot the card held when it was last
        // bound.
        holder.tv_device_name.setTag(position);
        holder.tv_device_connect_status.setTag(position);
        holder.ll_device_goto_control.setTag(position);
        holder.ll_device_switch.setTag(position);
        holder.iv_device_goto_control.setTag(position);
        holder.iv_logo.setTag(position);
        holder.tv_device_name.setText(deviceEntity.getName());

        // The stored type string needs at least three characters: index 1 picks the logo and index
        // 2 the MQTT payload style, e.g. "0213" gives agreedType "2" and agreementType "1"; a
        // shorter string makes substring throw.
        String agreedPrefix = mySharedPreferences.getStringValue( deviceEntity.getDeviceId() + "deviceType");

        String agreedType = agreedPrefix.substring(1,2);
        String agreementType = agreedPrefix.substring(2,3);



        // Codes other than 1, 6, 3, 2 and 5 set no image, so a recycled holder keeps the logo of
        // the device it showed before.
        if ("1".equals(agreedType)){
            holder.iv_logo.setImageResource(R.drawable.ic_logo_mb);
        }
        if ("6".equals(agreedType)){
            holder.iv_logo.setImageResource(R.drawable.ic_logo_qc);
        }
        if ("3".equals(agreedType)){
            holder.iv_logo.setImageResource(R.drawable.ic_logo_gj);
        }
        if ("2".equals(agreedType)){
            holder.iv_logo.setImageResource(R.drawable.ic_kz_cmkg);
        }
        if ("5".equals(agreedType)){
            holder.iv_logo.setImageResource(R.drawable.ic_logo_mgpcd);
        }


        //只要wifi或者蓝牙有一个在线则可以开启，以wifi为主
        Log.w(TAG, deviceEntity.getDeviceId() + " wifi:" + deviceEntity.getDeviceWifiStatus() + " MQTT:" + mySharedPreferences.getIntValue(deviceEntity.getDeviceId()));
        // With 2 meaning a Bluetooth link is up, the label works out as: linked with Wi-Fi status
        // 0 and MQTT value 0 shows ble_wifi_on, linked otherwise shows ble_on, unlinked with both
        // values 0 shows wifi_on, and anything else shows ble_wifi_off.
        int connectStatus = mClient.getConnectStatus(deviceEntity.getDeviceId());
        String bleStatus = "";
        // 2: 蓝牙已连接
        if (connectStatus == 2) {
            bleStatus = mContext.getResources().getString(R.string.ble_on);
            if (deviceEntity.getDeviceWifiStatus() == 0) {
                int mqttStatus = mySharedPreferences.getIntValue(deviceEntity.getDeviceId());
                if (mqttStatus == 0) {
                    bleStatus = mContext.getResources().getString(R.string.ble_wifi_on);
                } else {
                    bleStatus = mContext.getResources().getString(R.string.ble_on);
                }
            } else {
                bleStatus = mContext.getResources().getString(R.string.ble_on);
            }
        } else {
            bleStatus = mContext.getResources().getString(R.string.ble_wifi_off);
            if (deviceEntity.getDeviceWifiStatus() == 0) {
                int mqttStatus = mySharedPreferences.getIntValue(deviceEntity.getDeviceId());
                if (mqttStatus == 0) {
                    bleStatus = mContext.getResources().getString(R.string.wifi_on);
                } else {
                    bleStatus = mContext.getResources().getString(R.string.ble_wifi_off);
                }
            } else {
                bleStatus = mContext.getResources().getString(R.string.ble_wifi_off);
            }
        }
        holder.tv_device_connect_status.setText(bleStatus);

        //wifi和ble状态全为离线 则为离线设备，不能点击进入控制界面
        if (deviceEntity.getDeviceWifiStatus() != 0 && !deviceEntity.isDeviceBleStatus()) {
            holder.iv_device_goto_control.setEnabled(false);
            holder.ll_device_switch.setEnabled(false);
        } else {
            holder.iv_device_goto_control.setEnabled(true);
            holder.ll_device_switch.setEnabled(true);
        }


        //eg 111 1为开，0为关
        Log.w(TAG, deviceEntity.getDeviceId() + " status:" + deviceEntity.getDeviceStatus());
        // A status containing any '1' counts as on, e.g. "010"; the literal "x" skips styling, so
        // a recycled holder keeps whatever colours it had.
        if (deviceEntity.getDeviceStatus().contains("1") && !"x".equals(deviceEntity.getDeviceStatus())) {
            setItemBg(holder, true);
        } else if (!"x".equals(deviceEntity.getDeviceStatus())) {
            setItemBg(holder, false);
        }

        //开关按钮监听
        holder.ll_device_switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "点击开关按钮" + position);

                //连续点击会影响，添加防抖动
                boolean isNewClick = !clickTimeMap.containsKey(deviceEntity.getDeviceId()) || System.currentTimeMillis() - clickTimeMap.get(deviceEntity.getDeviceId()) > 200;
                if (isNewClick) {
                    // The time is recorded before dispatch, so even a click that ends in the
                    // disconnected message opens a new window. Below, only a connection state of
                    // exactly 0 takes the MQTT route; any other value goes to the Bluetooth
                    // branch.
                    clickTimeMap.put(deviceEntity.getDeviceId(), System.currentTimeMillis());
                    //蓝牙未连接时使用MQTT
                    if (mClient.getConnectStatus(deviceEntity.getDeviceId()) == 0) {
                        //使用MQTT控制设备开关
                        if (NetHelper.IsHaveInternet(mContext) && mySharedPreferences.getIntValue(deviceEntity.getDeviceId()) == 0) {
                            // MQTT is used only when the phone has internet and the stored int for
                            // the device id is 0; otherwise the handler gets
                            // DEVICE_BLE_DISCONNECTED and nothing changes locally. Multi-channel
                            // types flip all channels together: "0213" switches between "000" and
                            // "111", "0515" between "00000" and "11111", depending on whether any
                            // channel is on.
                            final String deviceType = mySharedPreferences.getStringValue( deviceEntity.getDeviceId() + "deviceType");
                            //双开
                            if ("0213".equals(deviceType)) {
                                if (deviceEntity.getDeviceStatus().contains("1")) {
                                    setDeviceStatusByMqtt(deviceEntity, "000");
                                    deviceEntity.setDeviceStatus("000");
                                    setItemBg(holder, false);
                                } else {
                                    setDeviceStatusByMqtt(deviceEntity, "111");
                                    deviceEntity.setDeviceStatus("111");
                                    setItemBg(holder, true);
                                }
                            } else if ("0515".equals(deviceType)){
                                if (deviceEntity.getDeviceStatus().contains("1")) {
                                    setDeviceStatusByMqtt(deviceEntity, "00000");
                                    deviceEntity.setDeviceStatus("00000");
                                    setItemBg(holder, false);
                                } else {
                                    setDeviceStatusByMqtt(deviceEntity, "11111");
                                    deviceEntity.setDeviceStatus("11111");
                                    setItemBg(holder, true);
                                }
                            }else {
                                //单开
                                if ("0".equals(deviceEntity.getDeviceStatus())) {
                                    //设备开启至数据
                                    if ("1".equals(agreementType)){
                                        // Single-channel payloads depend on agreementType: "1"
                                        // sends "1" or "0", any other value sends "On" or "Off",
                                        // while the stored status is only ever "1" or "0"; a
                                        // status that is neither sends nothing.
                                        setDeviceStatusByMqtt(deviceEntity, "1");
                                    }else {
                                        setDeviceStatusByMqtt(deviceEntity, "On");
                                    }
                                    // The status and colours change right after the send call; the
                                    // failure callback only logs, so a failed publish is not
                                    // rolled back here.
                                    deviceEntity.setDeviceStatus("1");
                                    setItemBg(holder, true);
                                } else if ("1".equals(deviceEntity.getDeviceStatus())) {
                                    //设备关闭至数据
                                    if ("1".equals(agreementType)){
                                        setDeviceStatusByMqtt(deviceEntity, "0");
                                    }else {
                                        setDeviceStatusByMqtt(deviceEntity, "Off");
                                    }
                                    deviceEntity.setDeviceStatus("0");
                                    setItemBg(holder, false);
                                }
                            }
                            // deviceEntity was read from devicesList at this position when bound;
                            // this writes its status into whatever element the current list holds
                            // there, then saves the whole list.
                            devicesList.get(position).setDeviceStatus(deviceEntity.getDeviceStatus());
                            mySharedPreferences.setDeviceEntityList("deviceEntityList",devicesList);
                        } else {
                            HandlerUtil.sendMessage(Constants.DEVICE_BLE_DISCONNECTED, Constants.SEND_DATA_ACTION_SET_DEVICE_STATUS, null, mHandler);
                        }
                    } else {
                        // The BLE command turns every channel off when any is on, else every
                        // channel on, e.g. "110" becomes "000". It is built before the local
                        // status below is changed.
                        BleActionController.setDeviceStatus(mClient, deviceEntity.getDeviceId(), deviceEntity.getDeviceStatus().contains("1") ? deviceEntity.getDeviceStatus().replace('1', '0') : toggleStates(deviceEntity.getDeviceStatus()), mHandler);

                        // The local status is flipped by the same rules as in the MQTT branch,
                        // with agreementType playing no part.
                        final String deviceType = mySharedPreferences.getStringValue( deviceEntity.getDeviceId() + "deviceType");
                        //双开 eg  111 1为开，0为关
                        if ("0213".equals(deviceType)) {
                            if (deviceEntity.getDeviceStatus().contains("1")) {
                                deviceEntity.setDeviceStatus("000");
                                setItemBg(holder, false);
                            } else {
                                deviceEntity.setDeviceStatus("111");
                                setItemBg(holder, true);
                            }
                        }else if ("0515".equals(deviceType)){
                            if (deviceEntity.getDeviceStatus().contains("1")) {
                                deviceEntity.setDeviceStatus("00000");
                                setItemBg(holder, false);
                            } else {
                                deviceEntity.setDeviceStatus("11111");
                                setItemBg(holder, true);
                            }
                        }else {
                            //单开 eg  "1" 开 "0" 关
                            if ("0".equals(deviceEntity.getDeviceStatus())) {
                                deviceEntity.setDeviceStatus("1");
                                setItemBg(holder, true);
                            } else if ("1".equals(deviceEntity.getDeviceStatus())) {
                                deviceEntity.setDeviceStatus("0");
                                setItemBg(holder, false);
                            }
                        }

                        // Written back and saved as in the MQTT branch, so the stored list matches
                        // what the card now shows.
                        devicesList.get(position).setDeviceStatus(deviceEntity.getDeviceStatus());
                        mySharedPreferences.setDeviceEntityList("deviceEntityList",devicesList);
                    }
                } else {
                    // Reached for a second click on the same device inside the 200 ms window.
                    String message = mContext.getResources().getString(R.string.main_device_query_wait);
                    ToastUtil.shortToastForMqtt(mContext, message);
                }
            }
        });
        // Long presses on either half of the card report ViewName.INNER with the bound position
        // and always consume the event, even with no listener set.
        holder.ll_device_switch.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemLongClick(v, ViewName.INNER, position);
                }
                return true;
            }
        });


        //跳转按钮
        holder.ll_device_goto_control.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Navigation to the control screen is left to the registered listener; with none
                // set, the tap does nothing.
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(v, ViewName.INNER, position);
                }
            }
        });
        holder.ll_device_goto_control.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemLongClick(v, ViewName.INNER, position);
                }
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return devicesList.size();
    }

    /**
     * 更新所有数据
     */
    public void updateAllData(List<DeviceEntity> list) {
        // Swaps in the caller's list without copying and rebinds every card; later switch clicks
        // write into that list.
        this.devicesList = list;
        notifyDataSetChanged();
    }

    /**
     * 更新单个数据
     */
    public void updateItemData(DeviceEntity deviceEntity, int position) {
        // Replaces the element in the current list; the position passed as payload is dropped,
        // since this adapter has no payload-aware bind, so the card is fully rebound.
        devicesList.set(position, deviceEntity);
        notifyItemChanged(position, position);
    }

    /**
     * view holder 类定义
     */
    class RecyclerHolder extends RecyclerView.ViewHolder {

        TextView tv_device_name;
        TextView tv_device_connect_status;
        ImageView iv_device_goto_control;
        ImageView iv_logo;

        LinearLayout ll_device_switch;
        LinearLayout ll_device_goto_control;

        /**
         * Looks each view up once per holder; recycled holders keep these references across binds.
         */
        RecyclerHolder(View itemView) {
            super(itemView);
            tv_device_name = itemView.findViewById(R.id.tv_device_name);
            tv_device_connect_status = (TextView) itemView.findViewById(R.id.tv_device_connect_status);
            iv_device_goto_control = (ImageView) itemView.findViewById(R.id.iv_device_goto_control);
            iv_logo = (ImageView) itemView.findViewById(R.id.iv_logo);
            ll_device_switch = (LinearLayout) itemView.findViewById(R.id.ll_device_switch);
            ll_device_goto_control  = (LinearLayout) itemView.findViewById(R.id.ll_device_goto_control);
        }
    }

    /**
     * 设置item背景
     */
    private void setItemBg(RecyclerAdapter.RecyclerHolder holder, boolean status) {
        // true selects the open backgrounds and the ic_jtb_sy arrow, false the close backgrounds
        // and ic_jtw_sy; both branches set all five views, so nothing from the previous style
        // carries over.
        if (status) {
            //开灯
            holder.ll_device_switch.setBackground(mContext.getResources().getDrawable(R.drawable.style_device_top_open));
            holder.ll_device_goto_control.setBackground(mContext.getResources().getDrawable(R.drawable.style_device_bottom_open));
            holder.tv_device_name.setTextColor(mContext.getResources().getColor(R.color.Color_Black_80));
            holder.tv_device_connect_status.setTextColor(mContext.getResources().getColor(R.color.Color_Black_50));
            holder.iv_device_goto_control.setImageResource(R.drawable.ic_jtb_sy);
        } else {
            //关灯
            holder.ll_device_switch.setBackground(mContext.getResources().getDrawable(R.drawable.style_device_top_close));
            holder.ll_device_goto_control.setBackground(mContext.getResources().getDrawable(R.drawable.style_device_bottom_close));
            holder.tv_device_name.setTextColor(mContext.getResources().getColor(R.color.smssdk_white));
            holder.tv_device_connect_status.setTextColor(mContext.getResources().getColor(R.color.Color_White_50));
            holder.iv_device_goto_control.setImageResource(R.drawable.ic_jtw_sy);

        }
    }

    /**
     * Wraps the status in a single ParamsBean inside a DevicePowerBean addressed by the device id
     * and MqttConfigure.deviceName, then sends it through the MQTTCommunication singleton. Success
     * is ignored, and a failure is only logged for MQTT_NOT_CONNECT and MQTT_SEND_MESSAGE_FAILURE;
     * other codes pass silently.
     */
    private void setDeviceStatusByMqtt(final DeviceEntity deviceEntity, String status) {
        //使用mqtt
        DevicePowerBean powerBean = new DevicePowerBean(deviceEntity.getDeviceId(), MqttConfigure.deviceName);
        DevicePowerBean.ParamsBean paramsBean = new DevicePowerBean.ParamsBean();
        paramsBean.setPowerStatus(status);
        List<DevicePowerBean.ParamsBean> list = new ArrayList<>();
        list.add(paramsBean);
        powerBean.setParams(list);

        mqttCommunication = MQTTCommunication.getInstance(mContext);
        mqttCommunication.setDevicePower(powerBean, new MqttDeviceResponse() {
            @Override
            public void onSuccess(int code, String message) {

            }

            @Override
            public void onFailed(int code, String message) {
                if (code == Constants.MQTT_NOT_CONNECT) {
                    Log.i(TAG, deviceEntity.getDeviceId() + mContext.getResources().getString(R.string.mqtt_not_connect));
                }
                if (code == Constants.MQTT_SEND_MESSAGE_FAILURE) {
                    Log.i(TAG, mContext.getResources().getString(R.string.mqtt_set_device_power_failure));
                }
            }
        });
    }

    /**
     * 反转状态，1与0互换，其他字符保持不变
     */
    private String toggleStates(String str) {
        // Swaps each '1' and '0' and keeps other characters, e.g. "10x" becomes "01x"; the switch
        // calls it only for statuses with no '1', where it turns "000" into "111".
        char[] array = str.toCharArray();
        for (int i = 0; i < array.length; i++) {
            if ('1' == array[i]) {
                array[i] = '0';
            } else if ('0' == array[i]) {
                array[i] = '1';
            }
        }
        return String.valueOf(array);
    }


    /**
     * Replaces any earlier listener; passing null turns card taps and long presses into no-ops.
     */
    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View v, ViewName viewName, int position);

        void onItemLongClick(View v, ViewName viewName, int position);
    }


    /**
     * Only INNER is passed by the listeners in this adapter.
     */
    public enum ViewName {
        ITEM,
        INNER
    }

    /**
     * Ids equal positions, so an id does not follow a device if the list is reordered.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }
}
