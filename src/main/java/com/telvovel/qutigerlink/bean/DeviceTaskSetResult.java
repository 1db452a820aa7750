/*
 * Gson target for the device's reply to a set-timer request. Callers read
 * params.get(0).isSuccess() for the outcome and params.get(1).getScheduledTask() for the echoed
 * task. Both entries share ParamsBean, so each one leaves the other's field unset.
 */
package com.telvovel.qutigerlink.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 设置定时结果, read with Gson:
 * {"Service":"status report","Source":..,"Target":..,"params":[{"Success":true},{"Scheduled Task":[{task}]}]}
 * params[0] carries the result, params[1] echoes the task that was sent.
 */
public class DeviceTaskSetResult {

    @SerializedName("Source")
    private String Source;
    /**
     * Entries are matched by position; the list is null if the reply has no params key.
     */
    private List<ParamsBean> params;

    public String getSource() {
        return Source;
    }

    public List<ParamsBean> getParams() {
        return params;
    }

    public static class ParamsBean {
        /**
         * As a primitive, this stays false when the key is missing, so params[1] always reports
         * false.
         */
        @SerializedName("Success")
        private boolean Success;
        @SerializedName("Scheduled Task")
        private List<TaskBean> ScheduledTask;

        public boolean isSuccess() {
            return Success;
        }

        public List<TaskBean> getScheduledTask() {
            return ScheduledTask;
        }
    }

    public static class TaskBean {
        /** echoed as sent: its first char is the request's flag */
        @SerializedName("Weekday")
        private String Weekday;

        public String getWeekday() {
            return Weekday;
        }
    }
}
