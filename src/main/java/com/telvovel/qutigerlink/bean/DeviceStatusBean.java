/*
 * Builds the "query status" request for a device's power state and readings, with keys named
 * through fastjson annotations. The constructor copies Target and Source, fixes Service, and adds
 * one ParamsBean whose three keys all default to "?": "Power Status", "Current Power" and "Acc
 * Power". That single entry asks for all three values in one request. DeviceStatusResult reads the
 * reply under the same keys.
 */
package com.telvovel.qutigerlink.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询设备状态实体类
 */
public class DeviceStatusBean {
    /**
     * Service : query status
     * params : [{"Power Status":"?","Current Power":"?","Acc Power":"?"}]
     */

    @JSONField(name = "Target")
    private String Target;
    @JSONField(name = "Source")
    private String Source;
    @JSONField(name = "Service")
    private String Service;
    private List<ParamsBean> params = new ArrayList<>();

    /**
     * Example: new DeviceStatusBean("A", "B") gives params one entry with all three values "?".
     * Setting CurrentPower on that entry afterwards changes only that key, while the other two
     * still carry "?".
     */
    public DeviceStatusBean(String target, String source) {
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
     * These key spellings match those in DeviceStatusResult.ParamsBean, which reads the reply
     * under the same names, so both have to change together.
     */
    public static class ParamsBean {
        /**
         * Power Status : ?
         * Current Power : ?
         * Acc Power : ?
         */

        @JSONField(name = "Power Status")
        private String PowerStatus = "?";
        @JSONField(name = "Current Power")
        private String CurrentPower = "?";
        @JSONField(name = "Acc Power")
        private String AccPower = "?";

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
    }
}
