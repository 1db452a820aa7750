/*
 * Holds a device's reply to the status query, read through Gson. Target, Source and Service map to
 * same-named keys, and params holds entries carrying "Power Status", "Current Power" and "Acc
 * Power" as strings. The two toString overrides combine to print the whole reply in one line, and
 * any key absent from the reply leaves its field null.
 */
package com.telvovel.qutigerlink.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 查询设备状态结果
 */
public class DeviceStatusResult {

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
     * Example: with Target A, Source B, Service S and one entry holding p, c and a, this returns
     * DeviceStatusResult{Target='A', Source='B', Service='S', params=[{Power Status='p', Current
     * Power='c', Acc Power='a'}]}.
     */
    @Override
    public String toString() {
        return "DeviceStatusResult{" +
                "Target='" + Target + '\'' +
                ", Source='" + Source + '\'' +
                ", Service='" + Service + '\'' +
                ", params=" + params +
                '}';
    }

    /**
     * All three values are kept as strings, so a caller needing a number has to parse it itself.
     */
    public static class ParamsBean {
        @SerializedName("Power Status")
        private String PowerStatus;
        @SerializedName("Current Power")
        private String CurrentPower;
        @SerializedName("Acc Power")
        private String AccPower;

        public String getPowerStatus() {
            return PowerStatus;
        }

        public void setPowerStatus(String PowerStatus) {
            this.PowerStatus = PowerStatus;
        }

        public String getCurrentPower() {
            return CurrentPower;
        }

        public void setCurrentPower(String CurrentPower) {
            this.CurrentPower = CurrentPower;
        }

        public String getAccPower() {
            return AccPower;
        }

        public void setAccPower(String AccPower) {
            this.AccPower = AccPower;
        }

        /**
         * Omits the class name so entries print compactly inside the outer list's brackets.
         */
        @Override
        public String toString() {
            return "{" +
                    "Power Status='" + PowerStatus + '\'' +
                    ", Current Power='" + CurrentPower + '\'' +
                    ", Acc Power='" + AccPower + '\'' +
                    '}';
        }
    }
}
