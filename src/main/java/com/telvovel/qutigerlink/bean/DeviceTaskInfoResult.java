/*
 * Gson target for a device's scheduled-task report. Only params is mapped at the top level, so the
 * Service, Source and Target keys in the JSON are ignored. Tasks are reached as
 * getParams().get(i).getScheduledTask(), each one a TaskBean holding string fields.
 */
package com.telvovel.qutigerlink.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 查询定时结果, read with Gson:
 * {"Service":"status report","Source":..,"Target":..,"params":[{"Scheduled Task":[{task}, ...]}]}
 */
public class DeviceTaskInfoResult {

    /**
     * Gson matches the JSON key "params" by field name; the field stays null when the key is
     * absent.
     */
    private List<ParamsBean> params;

    public List<ParamsBean> getParams() {
        return params;
    }

    public static class ParamsBean {
        /**
         * The annotation is required because the JSON key contains a space and cannot be a field
         * name.
         */
        @SerializedName("Scheduled Task")
        private List<TaskBean> ScheduledTask;

        public List<TaskBean> getScheduledTask() {
            return ScheduledTask;
        }
    }

    /**
     * Same keys as DeviceTaskSet.TaskSetkBean; here the Weekday flag char is '1' enabled, '0'
     * disabled.
     */
    public static class TaskBean {
        /**
         * Second and Repeat have no fields here, so Gson skips them if the report includes them.
         */
        @SerializedName("Weekday")
        private String Weekday;
        @SerializedName("Hour")
        private String Hour;
        @SerializedName("Minute")
        private String Minute;
        @SerializedName("Operation")
        private String Operation;
        @SerializedName("Index")
        private String Index;

        public String getWeekday() {
            return Weekday;
        }

        public String getHour() {
            return Hour;
        }

        public String getMinute() {
            return Minute;
        }

        public String getOperation() {
            return Operation;
        }

        public String getIndex() {
            return Index;
        }
    }
}
