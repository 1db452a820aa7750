/*
 * Builds the "set power" request sent to a device, with keys named through fastjson annotations.
 * Unlike the query requests, the constructor leaves params null. The caller therefore has to build
 * a list of ParamsBean holding the desired "Power Status" value and pass it to setParams before
 * serializing.
 */
package com.telvovel.qutigerlink.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * 设备电源实体类
 */
public class DevicePowerBean {
    /**
     * Service : set power
     * params : [{"Power Status":"..."}]
     */

    @JSONField(name = "Target")
    private String Target;
    @JSONField(name = "Source")
    private String Source;
    @JSONField(name = "Service")
    private String Service;
    private List<ParamsBean> params;


    /**
     * Only Target, Source and Service are set here. getParams returns null until setParams is
     * called, so adding to its result directly would throw NullPointerException.
     */
    public DevicePowerBean(String target, String source){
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
        @JSONField(name = "Power Status")
        private String PowerStatus;

        public String getPowerStatus() {
            return PowerStatus;
        }

        public void setPowerStatus(String PowerStatus) {
            this.PowerStatus = PowerStatus;
        }
    }
}
