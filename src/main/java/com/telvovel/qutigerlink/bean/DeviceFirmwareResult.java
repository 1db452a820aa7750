/*
 * Receives the device's answer to the new-firmware query through Gson, which fills Target, Source,
 * Service and a params list whose entries carry the "New Firmware" value. A key missing from the
 * reply leaves its field null, and params is null if the reply has no params array.
 */
package com.telvovel.qutigerlink.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DeviceFirmwareResult {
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
         * Maps the spaced key "New Firmware" onto a Java field.
         */
        @SerializedName("New Firmware")
        private String NewFirmware;

        public String getNewFirmware() {
            return NewFirmware;
        }

        public void setNewFirmware(String NewFirmware) {
            this.NewFirmware = NewFirmware;
        }
    }
}
