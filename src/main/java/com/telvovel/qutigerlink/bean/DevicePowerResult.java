/*
 * Holds the device's reply to a set-power request, read through Gson under Target, Source, Service
 * and a params list of "Power Status" entries. Its two toString methods combine so the whole reply
 * prints as one line.
 */
package com.telvovel.qutigerlink.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 设备电源结果实体类
 */
public class DevicePowerResult {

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


    /**
     * Example: with Target A, Source B, Service S and one entry whose status is v, this returns
     * DevicePowerResult{Target='A', Source='B', Service='S', params=[{Power Status='v'}]}. The
     * square brackets come from List.toString.
     */
    @Override
    public String toString() {
        return "DevicePowerResult{" +
                "Target='" + Target + '\'' +
                ", Source='" + Source + '\'' +
                ", Service='" + Service + '\'' +
                ", params=" + params +
                '}';
    }

    public static class ParamsBean {
        @SerializedName("Power Status")
        private String PowerStatus;

        public String getPowerStatus() {
            return PowerStatus;
        }

        public void setPowerStatus(String PowerStatus) {
            this.PowerStatus = PowerStatus;
        }

        /**
         * Leaves out the class name so nested entries print compactly inside the outer list.
         */
        @Override
        public String toString() {
            return "{" +
                    "Power Status='" + PowerStatus + '\'' +
                    '}';
        }
    }
}
