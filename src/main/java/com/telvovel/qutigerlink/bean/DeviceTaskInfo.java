/*
 * Request body that queries a device's scheduled-task status. The constructor sets target and
 * source, fixes the service to "query status" and adds one parameter entry whose "Scheduled Task"
 * value is "?". fastjson annotations give the JSON keys Target, Source, Service and "Scheduled
 * Task"; params has no annotation, so fastjson uses its default name for it.
 */
package com.telvovel.qutigerlink.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.List;

public class DeviceTaskInfo {

    @JSONField(name = "Target")
    private String Target;
    @JSONField(name = "Source")
    private String Source;
    @JSONField(name = "Service")
    private String Service;
    /**
     * Always starts with exactly one ParamsBean. getParams returns this same list object, so
     * changes made through it alter the request; setParams replaces the list.
     */
    private List<ParamsBean> params;

    public DeviceTaskInfo(String target, String source) {
        this.params = new ArrayList<>();
        Target = target;
        Source = source;
        // Fixed at construction; setService can still change it later without touching the
        // parameter entry.
        Service = "query status";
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

    public static class ParamsBean  {
        /**
         * Scheduled Task : ?
         */

        @JSONField(name = "Scheduled Task")
        private String ScheduledTask = "?";

        public String getScheduledTask() {
            return ScheduledTask;
        }

        public void setScheduledTask(String scheduledTask) {
            ScheduledTask = scheduledTask;
        }
    }
}
