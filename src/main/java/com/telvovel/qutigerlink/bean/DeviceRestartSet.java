/*
 * Builds the request that sends an auto-restart value to a device under the service name "set
 * power", with keys named through fastjson annotations. The constructor leaves params null, and
 * ParamsBean only has a constructor that takes the value. A caller therefore builds an entry with
 * new ParamsBean(value), wraps it in a list and passes it to setParams before serializing.
 */
package com.telvovel.qutigerlink.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * 设置自动重启时间实体类
 */
public class DeviceRestartSet {

    /**
     * Service : set power
     * params : [{"Auto Restart":"..."}]
     */

    @JSONField(name = "Target")
    private String Target;
    @JSONField(name = "Source")
    private String Source;
    @JSONField(name = "Service")
    private String Service;
    private List<ParamsBean> params;

    public DeviceRestartSet(String target, String source) {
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
        @JSONField(name = "Auto Restart")
        private String AutoRestart;

        /**
         * With no no-argument constructor, an entry cannot be created empty. The value is given
         * here and can be changed later with setAutoRestart.
         */
        public ParamsBean(String autoRestart) {
            AutoRestart = autoRestart;
        }

        public String getAutoRestart() {
            return AutoRestart;
        }

        public void setAutoRestart(String AutoRestart) {
            this.AutoRestart = AutoRestart;
        }
    }
}
