/*
 * Lists devices so the user can pick scene actions, where each row has a checkbox that puts the
 * device into the scene and a switch for the device's target on or off state. Binding compares
 * each device id with the shared scene-action list from MyApplication to set the checkbox, and
 * sets the switch from the matching action's state. Checkbox and switch changes go to
 * OnItemListener, with the row position read from the view tag. Turning a checkbox on first tests
 * reachability: the Bluetooth connection status from BluetoothClient, then an internet check and a
 * stored per-device int. deviceType and deviceStatus are scratch fields shared by all rows; each
 * bind overwrites them right before setSwitchBG reads them.
 */
package com.telvovel.qutigerlink.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.inuker.bluetooth.library.BluetoothClient;
import com.suke.widget.SwitchButton;
import com.telvovel.qutigerlink.R;
import com.telvovel.qutigerlink.application.MyApplication;
import com.telvovel.qutigerlink.db.MySharedPreferences;
import com.telvovel.qutigerlink.entity.DeviceEntity;
import com.telvovel.qutigerlink.entity.SceneActionEntity;
import com.telvovel.qutigerlink.utils.NetHelper;
import com.telvovel.qutigerlink.utils.ToastUtil;

import java.util.List;

public class RecyclerSceneActionAdapter extends RecyclerView.Adapter {

    private List<DeviceEntity> mDataList;
    private Context mContext;
    private OnItemListener mOnItemListener;
    /**
     * Captured once when the adapter is built; binding iterates this reference, so a different
     * list returned later by MyApplication is not seen.
     */
    private List<SceneActionEntity> sceneActionList= MyApplication.getSceneActionEntityLists();

    private MySharedPreferences mySharedPreferences;
    /**
     * Per-bind scratch values: they hold only the row most recently bound, and must be set before
     * setSwitchBG runs.
     */
    private String deviceStatus;
    private String deviceType;
    private BluetoothClient mClient;

    public RecyclerSceneActionAdapter(Context context, List<DeviceEntity> dataList) {
        this.mContext = context;
        this.mDataList = dataList;
        mySharedPreferences = MySharedPreferences.getInstance(context);
        mClient = new BluetoothClient(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RecyclerSceneActionAdapter.ItemViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_device_action_list, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        ItemViewHolder viewHolder = (ItemViewHolder) holder;
        DeviceEntity deviceEntity =mDataList.get(position);
        viewHolder.tvName.setText(deviceEntity.getName());
        // The tags are set before any setChecked call below, because CompoundButton.setChecked
        // notifies its listener when the state changes, so binding a recycled row can run the
        // checkbox listener, and that listener needs this row's position.
        viewHolder.cb_item_action_check.setTag(position);
        viewHolder.tb_item_action_switch.setTag(position);
        // The preference key is the device id with "deviceType" appended.
        deviceType= mySharedPreferences.getStringValue(mDataList.get(position).getDeviceId()+"deviceType");

        boolean isContain=false;
        // The loop does not break, so when several actions share a device id the last one decides
        // the switch; getDevice_id must not be null.
        for (SceneActionEntity sceneActionEntity:sceneActionList){
            if (sceneActionEntity.getDevice_id().equals(mDataList.get(position).getDeviceId())){
                isContain=true;
                viewHolder.cb_item_action_check.setChecked(true);
                viewHolder.tb_item_action_switch.setEnabled(true);
                deviceStatus= sceneActionEntity.getState();
                setSwitchBG(viewHolder);
            }
        }
        // A row absent from the scene is unchecked and its switch disabled; the switch's on or off
        // position is left as it was.
        if (!isContain){
            viewHolder.cb_item_action_check.setChecked(false);
            viewHolder.tb_item_action_switch.setEnabled(false);
        }
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setOnItemListener(OnItemListener listener) {
        this.mOnItemListener = listener;
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView tvName;
        private CheckBox cb_item_action_check;
        private SwitchButton tb_item_action_switch;

        public ItemViewHolder(View view) {
            super(view);
            tvName = view.findViewById(R.id.tv_item_device_name);
            cb_item_action_check = view.findViewById(R.id.cb_item_action_check);
            tb_item_action_switch = view.findViewById(R.id.tb_item_action_switch);

            cb_item_action_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (mOnItemListener == null) {
                        return;
                    }
                    int p = (Integer) buttonView.getTag();
                    // The switch is usable only while its row is checked.
                    if (isChecked){
                        tb_item_action_switch.setEnabled(true);
                    }else {
                        tb_item_action_switch.setEnabled(false);
                    }
                    // Only turning a checkbox on runs the reachability tests; turning one off
                    // always reaches the listener.
                    if (isChecked){
                        int status=mClient.getConnectStatus(mDataList.get(p).getDeviceId());
                        // not connected over bluetooth: only allowed while the device answers over MQTT (stored status not 1)
                        if (status == 0){
                            if (NetHelper.IsHaveInternet(mContext)){
                                int  mqttStatus=mySharedPreferences.getIntValue( mDataList.get(p).getDeviceId());
                                if (mqttStatus==1){
                                    // Calling setChecked(false) inside this listener runs it again
                                    // with isChecked false, which disables the switch and also
                                    // calls onItemCheck(p, false).
                                    cb_item_action_check.setChecked(false);
                                    ToastUtil.shortToast(mContext,mContext.getResources().getString(R.string.please_connecte_device));
                                }else {
                                    mOnItemListener.onItemCheck(p, isChecked);
                                }
                            }else {
                                // Neither link reaches the device: the row is unchecked again.
                                cb_item_action_check.setChecked(false);
                                ToastUtil.shortToast(mContext,mContext.getResources().getString(R.string.please_connecte_device));
                            }
                        }else {
                            mOnItemListener.onItemCheck(p, isChecked);
                        }
                    }else {
                        mOnItemListener.onItemCheck(p, isChecked);
                    }

                }
            });

            tb_item_action_switch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                    if (mOnItemListener == null) {
                        return;
                    }
                    int p = (Integer) view.getTag();
                    // Switch changes pass straight through, with no reachability test.
                    mOnItemListener.onItemSwitch(p, isChecked);
                }
            });

        }
    }

    public interface OnItemListener {
        void onItemCheck(int position, boolean isCheck);
        void onItemSwitch(int position, boolean isCheck);
    }

    /**
     * For types "0213" and "0515", any '1' in the status means on, so "010" turns the switch on.
     * Other types need exactly "power on" or "1" for on, and "power off" or "0" for off; any other
     * status leaves the switch as it was.
     */
    private void setSwitchBG(ItemViewHolder viewHolder){
        if ("0213".equals(deviceType)) {
            if (deviceStatus.contains("1")) {
                viewHolder.tb_item_action_switch.setChecked(true);
            } else {
                viewHolder.tb_item_action_switch.setChecked(false);
            }
        } else if ("0515".equals(deviceType)) {
            if (deviceStatus.contains("1")) {
                viewHolder.tb_item_action_switch.setChecked(true);
            } else {
                viewHolder.tb_item_action_switch.setChecked(false);
            }
        } else {
            if ("power on".equals(deviceStatus) || "1".equals(deviceStatus)) {
                viewHolder.tb_item_action_switch.setChecked(true);
            } else if ("power off".equals(deviceStatus) || "0".equals(deviceStatus)) {
                viewHolder.tb_item_action_switch.setChecked(false);

            }
        }
    }

    /**
     * Builds the state string for one on or off choice: "0213" gives "111" or "000", "0515" gives
     * five ones or zeros, and any other type gives "1" or "0". Every "on" string contains '1', so
     * setSwitchBG reads it back as on.
     */
    private String getSwitchStatus(boolean isOn){
        if ("0213".equals(deviceType)){
            if (isOn){
                return "111";
            }else {
                return "000";
            }
        }else if ("0515".equals(deviceType)){
            if(isOn){
                return "11111";
            }else {
                return "00000";
            }
        }else {
            if (isOn){
                return "1";
            }else {
                return "0";
            }
        }
    }

}
