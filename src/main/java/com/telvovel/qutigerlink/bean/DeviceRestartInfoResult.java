/*
 * Holds the device's reply to the auto-restart query, read through Gson into Target, Source,
 * Service and a params list whose entries carry the "Auto Restart" value. Fields the reply leaves
 * absent stay null, and toString prints the reply in one line.
 */
package com.telvovel.qutigerlink.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DeviceRestartInfoResult {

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
     * The params part is printed through List.toString, which uses ParamsBean.toString. An entry
     * with value v shows as params=[{AutoRestart='v'}], and a missing array shows as params=null.
     */
    @Override
    public String toString() {
        return "DeviceRestartInfoResult{" +
                "Target='" + Target + '\'' +
                ", Source='" + Source + '\'' +
                ", Service='" + Service + '\'' +
                ", params=" + params +
                '}';
    }

    public static class ParamsBean {
        /**
         * Maps the spaced key "Auto Restart" onto the field.
         */
        @SerializedName("Auto Restart")
        private String AutoRestart;

        public String getAutoRestart() {
            return AutoRestart;
        }

        public void setAutoRestart(String AutoRestart) {
            this.AutoRestart = AutoRestart;
        }

        @Override
        public String toString() {
            return "{" +
                    "AutoRestart='" + AutoRestart + '\'' +
                    '}';
        }
    }
}
