/*
 * Data holder with Target, Source, Service and a params list whose entries carry a "Disconnect
 * Setting" string. It has no constructor logic, so params is null until it is set.
 */
package com.telvovel.qutigerlink.bean;

import com.alibaba.fastjson.annotation.JSONField;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DviceSetDisconnectResult {

    /**
     * The outer names use fastjson annotations, but the inner parameter is named only by a Gson
     * annotation. Each library reads only its own annotations, so the "Disconnect Setting" key
     * maps only when Gson is used.
     */
    @JSONField(name = "Target")
    private String Target;
    @JSONField(name = "Source")
    private String Source;
    @JSONField(name = "Service")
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
        @SerializedName("Disconnect Setting")
        private String DisconnectSetting;

        public String getDisconnectSetting() {
            return DisconnectSetting;
        }

        public void setDisconnectSetting(String DisconnectSetting) {
            this.DisconnectSetting = DisconnectSetting;
        }
    }
}
