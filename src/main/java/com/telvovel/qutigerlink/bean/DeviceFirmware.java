/*
 * Builds the "query status" request that asks a device about new firmware, with keys named through
 * fastjson annotations. The constructor copies Target and Source, fixes Service, and seeds params
 * with one ParamsBean whose "New Firmware" key defaults to "?". A newly built request therefore
 * already carries its single query entry.
 */
package com.telvovel.qutigerlink.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备固件实体类
 */
public class DeviceFirmware {
    /**
     * Service : query status
     * params : [{"New Firmware":"?"}]
     */

    @JSONField(name = "Target")
    private String Target;
    @JSONField(name = "Source")
    private String Source;
    @JSONField(name = "Service")
    private String Service;
    private List<ParamsBean> params = new ArrayList<>();

    /**
     * Because params is initialised at its declaration, the add here cannot hit null, and each
     * instance gets its own list with exactly one entry.
     */
    public DeviceFirmware(String target, String source) {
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

    public static class ParamsBean {
        /**
         * New Firmware : ?
         */

        @JSONField(name = "New Firmware")
        private String NewFirmware = "?";

        public String getNewFirmware() {
            return NewFirmware;
        }

        public void setNewFirmware(String NewFirmware) {
            this.NewFirmware = NewFirmware;
        }
    }
}
