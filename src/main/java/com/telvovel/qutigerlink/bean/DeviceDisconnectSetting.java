/*
 * Builds the outgoing "query status" request that asks a device for its disconnect setting, with
 * keys named through fastjson annotations. The constructor copies Target and Source, fixes
 * Service, and puts one ParamsBean in params. As a result, a freshly built request carries a
 * single object whose only key is "Disconnect Setting", holding the placeholder "?".
 */
package com.telvovel.qutigerlink.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置断开超时时间设置实体类
 */
public class DeviceDisconnectSetting {

    /**
     * Service : query status
     * params : [{"Disconnect Setting":"?"}]
     */

    @JSONField(name = "Target")
    private String Target;
    @JSONField(name = "Source")
    private String Source;
    @JSONField(name = "Service")
    private String Service;
    private List<ParamsBean> params = new ArrayList<>();

    /**
     * Example: new DeviceDisconnectSetting("A", "B") yields Target A, Source B, Service query
     * status and params holding one ParamsBean with "?". Calling setParams later replaces this
     * prepared list.
     */
    public DeviceDisconnectSetting(String target, String source) {
        Target = target;
        Source = source;
        Service = "query status";
        ParamsBean paramsBean = new ParamsBean();
        params.add(paramsBean);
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

    /**
     * The default "?" is the value sent for the key, so a new instance needs no setter call before
     * the request is serialized.
     */
    public static class ParamsBean {
        /**
         * Disconnect Setting : ?
         */

        @JSONField(name = "Disconnect Setting")
        private String DisconnectSetting = "?";

        public String getDisconnectSetting() {
            return DisconnectSetting;
        }

        public void setDisconnectSetting(String DisconnectSetting) {
            this.DisconnectSetting = DisconnectSetting;
        }
    }
}
