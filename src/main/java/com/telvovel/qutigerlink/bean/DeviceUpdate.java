/*
 * Request body built like the scheduled-task query, but its constructor fixes the service to "set
 * power" and adds one parameter entry with "Start OTA" set to "1". Target and Source come from the
 * constructor. The JSON keys come from fastjson annotations, and params uses fastjson's default
 * name.
 */
package com.telvovel.qutigerlink.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.List;

public class DeviceUpdate {

    @JSONField(name = "Target")
    private String Target;
    @JSONField(name = "Source")
    private String Source;
    @JSONField(name = "Service")
    private String Service;
    /**
     * Holds one ParamsBean from construction; getParams hands out the same list, so edits through
     * it change what is serialized.
     */
    private List<ParamsBean> params;

    public DeviceUpdate(String target, String source) {
        this.params = new ArrayList<>();
        Target = target;
        Source = source;
        // Only the service string is fixed here; a later setService leaves the "Start OTA" entry
        // as it is.
        Service = "set power";
        ParamsBean paramsBean = new ParamsBean();
        params.add(paramsBean);
    }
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
        /**
         * Start OTA : 1
         */

        @JSONField(name = "Start OTA")
        private String StartOTA = "1";

        public String getStartOTA() {
            return StartOTA;
        }

        public void setStartOTA(String startOTA) {
            StartOTA = startOTA;
        }
    }
}
