/*
 * Builds the "query status" request that asks a device for its auto-restart value, with keys named
 * through fastjson annotations. The constructor copies Target and Source, fixes Service, and adds
 * one ParamsBean whose "Auto Restart" key defaults to "?". The request thus carries that single
 * query entry without further calls. DeviceRestartInfoResult reads the reply.
 */
package com.telvovel.qutigerlink.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询自动重启时间实体类
 */
public class DeviceRestartInfo {

    /**
     * Service : query status
     * params : [{"Auto Restart":"?"}]
     */

    @JSONField(name = "Target")
    private String Target;
    @JSONField(name = "Source")
    private String Source;
    @JSONField(name = "Service")
    private String Service;
    private List<ParamsBean> params = new ArrayList<>();

    /**
     * Example: new DeviceRestartInfo("A", "B") produces params of size one holding AutoRestart
     * "?". A second instance gets a separate list, so changes to one do not affect the other.
     */
    public DeviceRestartInfo(String target, String source) {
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
         * Auto Restart : ?
         */

        @JSONField(name = "Auto Restart")
        private String AutoRestart = "?";

        public String getAutoRestart() {
            return AutoRestart;
        }

        public void setAutoRestart(String AutoRestart) {
            this.AutoRestart = AutoRestart;
        }
    }
}
