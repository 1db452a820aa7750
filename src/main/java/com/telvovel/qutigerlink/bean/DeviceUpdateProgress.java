/*
 * Data holder whose field names are mapped for Gson: Target, Source, Service and a params list
 * whose entries carry an "OTA Progress" string. It has no constructor that fills anything, so
 * params stays null until Gson or setParams sets it. The progress is kept as a string and is not
 * converted to a number here.
 */
package com.telvovel.qutigerlink.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DeviceUpdateProgress {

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

    public void setTarget(String target) {
        Target = target;
    }

    public String getSource() {
        return Source;
    }

    public void setSource(String source) {
        Source = source;
    }

    public String getService() {
        return Service;
    }

    public void setService(String service) {
        Service = service;
    }

    public List<ParamsBean> getParams() {
        return params;
    }

    public void setParams(List<ParamsBean> params) {
        this.params = params;
    }

    public static class ParamsBean {
        @SerializedName("OTA Progress")
        private String OTAProgress;

        public String getOTAProgress() {
            return OTAProgress;
        }

        public void setOTAProgress(String OTAProgress) {
            this.OTAProgress = OTAProgress;
        }
    }
}
