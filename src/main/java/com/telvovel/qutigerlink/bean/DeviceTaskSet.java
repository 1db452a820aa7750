/*
 * Builds a device's set-timer request for fastjson. The constructor fixes Target, Source and the
 * service, then setParams attaches ScheduledTask wrappers, each holding a list of TaskSetkBean
 * timers. TaskSetkBean is also read back with Gson, which is why it carries both annotations.
 */
package com.telvovel.qutigerlink.bean;

import com.alibaba.fastjson.annotation.JSONField;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 设置定时任务实体类, serialized with fastjson:
 * {"Service":"set power","Source":..,"Target":..,"params":[{"Scheduled Task":[{task}]}]}
 */
public class DeviceTaskSet {

    /**
     * Without JSONField names, fastjson would take each key from the getter (getTarget gives
     * "target"); the annotations keep the capitalised keys.
     */
    @JSONField(name = "Target")
    private String Target;
    @JSONField(name = "Source")
    private String Source;
    @JSONField(name = "Service")
    private String Service;
    /**
     * Serialized as "params" through getParams. It stays null until setParams is called, and
     * fastjson leaves null fields out by default.
     */
    private List<ScheduledTask> params;

    public DeviceTaskSet(String target, String source) {
        Target = target;
        Source = source;
        // Like every other set request, the service is "set power"; the params key tells it apart.
        Service = "set power";
    }

    public String getTarget() {
        return Target;
    }

    public String getSource() {
        return Source;
    }

    public String getService() {
        return Service;
    }

    public List<ScheduledTask> getParams() {
        return params;
    }

    /**
     * Must be called before serializing for the request to carry any task.
     */
    public void setParams(List<ScheduledTask> params) {
        this.params = params;
    }

    /**
     * Wrapper that produces the shape params:[{"Scheduled Task":[...]}].
     */
    public static class ScheduledTask {
        @JSONField(name = "Scheduled Task")
        private List<TaskSetkBean> ScheduledTask;

        public ScheduledTask(List<TaskSetkBean> scheduledTask) {
            ScheduledTask = scheduledTask;
        }

        public List<TaskSetkBean> getScheduledTask() {
            return ScheduledTask;
        }
    }

    /**
     * One timer. Also written alone with fastjson as a scene's start_time and read back with Gson,
     * so each key is named for both. Weekday: a flag char ('A' add, 'D' delete, '1'/'0' enable/
     * disable) then seven day flags, Monday first.
     */
    public static class TaskSetkBean {
        /**
         * A Weekday value is eight chars long: index 0 holds the flag and indexes 1 to 7 stand for
         * Monday through Sunday.
         */
        @JSONField(name = "Weekday")
        @SerializedName("Weekday")
        private String Weekday;
        @JSONField(name = "Hour")
        @SerializedName("Hour")
        private String Hour;
        @JSONField(name = "Minute")
        @SerializedName("Minute")
        private String Minute;
        /**
         * Second and Repeat appear only in this bean; the report bean in DeviceTaskInfoResult has
         * no fields for them.
         */
        @JSONField(name = "Second")
        @SerializedName("Second")
        private String Second;
        @JSONField(name = "Repeat")
        @SerializedName("Repeat")
        private String Repeat;
        @JSONField(name = "Operation")
        @SerializedName("Operation")
        private String Operation;
        /**
         * Kept as a String like every other field, so numbers are written as JSON strings.
         */
        @JSONField(name = "Index")
        @SerializedName("Index")
        private String Index;

        public String getWeekday() {
            return Weekday;
        }

        public void setWeekday(String weekday) {
            Weekday = weekday;
        }

        public String getHour() {
            return Hour;
        }

        public void setHour(String hour) {
            Hour = hour;
        }

        public String getMinute() {
            return Minute;
        }

        public void setMinute(String minute) {
            Minute = minute;
        }

        public String getSecond() {
            return Second;
        }

        public void setSecond(String second) {
            Second = second;
        }

        public String getRepeat() {
            return Repeat;
        }

        public void setRepeat(String repeat) {
            Repeat = repeat;
        }

        public String getOperation() {
            return Operation;
        }

        public void setOperation(String operation) {
            Operation = operation;
        }

        public String getIndex() {
            return Index;
        }

        public void setIndex(String index) {
            Index = index;
        }
    }
}
