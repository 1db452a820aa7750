/*
 * Holds a power-status notice received from a device, read through Gson. Target, Source and
 * Service map straight to same-named keys, and params holds entries whose only value is the string
 * under "Power Status". The implicit no-argument constructor lets Gson create instances, and any
 * absent key leaves its field null.
 */
package com.telvovel.qutigerlink.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 设备电源状态通知实体类
 */
public class DeviceNotice {

    @SerializedName("Target")
    private String Target;
    @SerializedName("Source")
    private String Source;
    @SerializedName("Service")
    private String Service;
    private List<ParamsBean> params;

    public String getTarget() {
        return Target;
    }

    public void setTarget(String Target) {
        this.Target = Target;
    }

    public String getSource() {
        return Source;
    }

    public void setSource(String Source) {
        this.Source = Source;
    }

    public String getService() {
        return Service;
    }

    public void setService(String Service) {
        this.Service = Service;
    }

    public List<ParamsBean> getParams() {
        return params;
    }

    public void setParams(List<ParamsBean> params) {
        this.params = params;
    }

    public static class ParamsBean {
        /**
         * Maps the spaced key "Power Status" onto the field.
         */
        @SerializedName("Power Status")
        private String PowerStatus;

        public String getPowerStatus() {
            return PowerStatus;
        }

        public void setPowerStatus(String PowerStatus) {
            this.PowerStatus = PowerStatus;
        }
    }
}
