/*
 * Builds the request that sends a disconnect setting to a device under the service name "set
 * power", with keys named through fastjson annotations. The constructor leaves params as an empty
 * list. A caller adds a ParamsBean built with the chosen value, through getParams().add or
 * setParams, before serializing; if nothing is added, params serializes as an empty array.
 */
package com.telvovel.qutigerlink.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置断开超时时间设置实体类
 */
public class DeviceSetDisconnect {

    /**
     * Service : set power
     * params : [{"Disconnect Setting":"..."}]
     */

    @JSONField(name = "Target")
    private String Target;
    @JSONField(name = "Source")
    private String Source;
    @JSONField(name = "Service")
    private String Service;
    /**
     * Because the list is created here, getParams does not return null unless setParams was given
     * null.
     */
    private List<ParamsBean> params = new ArrayList<>();

    public DeviceSetDisconnect(String target, String source) {
        Target = target;
        Source = source;
        Service = "set power";
    }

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
        @JSONField(name = "Disconnect Setting")
        private String DisconnectSetting;

        /**
         * The value is required at construction, so an entry has no empty form.
         */
        public ParamsBean(String disconnectSetting) {
            DisconnectSetting = disconnectSetting;
        }

        public String getDisconnectSetting() {
            return DisconnectSetting;
        }

        public void setDisconnectSetting(String DisconnectSetting) {
            this.DisconnectSetting = DisconnectSetting;
        }
    }
}
