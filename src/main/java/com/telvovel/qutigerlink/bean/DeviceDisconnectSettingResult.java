/*
 * Holds the device's reply to the disconnect-setting query. The top-level fields carry fastjson
 * names while the nested value carries a Gson name. If the reply is read with Gson, the top-level
 * fields still match because their Java names already equal the keys Target, Source and Service.
 * No constructor is declared, so every field stays null until a parser or setter fills it.
 */
package com.telvovel.qutigerlink.bean;

import com.alibaba.fastjson.annotation.JSONField;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 设置断开超时时间设置结果实体类
 */
public class DeviceDisconnectSettingResult {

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
     * The Gson annotation maps the spaced JSON key "Disconnect Setting" onto a field name that
     * cannot contain a space.
     */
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
