/*
 * Plain holder for one timer entry: the device status to apply, the hour and minute (kept as
 * strings), the weekdays it repeats on, whether the timer is on, and an index string. It has no
 * logic of its own beyond the constructor and accessors.
 */
package com.telvovel.qutigerlink.entity;

import java.util.TreeSet;

/**
 * 定时实体
 */

public class TimerEntity {

    private String deviceStatus;

    private String hour;

    private String minute;

    /**
     * A TreeSet keeps the weekday numbers in ascending order with no duplicates, so iterating it
     * lists the days in order.
     */
    private TreeSet<Integer> weekdayTreeSet;

    private boolean timerStatus;

    private String index;

    /**
     * The weekday set is stored as given, not copied. Changes made to that set by the caller, or
     * through getWeekdayTreeSet, show up in this entity.
     */
    public TimerEntity(String deviceStatus, String hour, String minute, TreeSet<Integer> weekdayTreeSet, boolean timerStatus, String index) {
        this.deviceStatus = deviceStatus;
        this.hour = hour;
        this.minute = minute;
        this.weekdayTreeSet = weekdayTreeSet;
        this.timerStatus = timerStatus;
        this.index = index;
    }

    public String getDeviceStatus() {
        return deviceStatus;
    }

    public void setDeviceStatus(String deviceStatus) {
        this.deviceStatus = deviceStatus;
    }

    public String getHour() {
        return hour;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }

    public String getMinute() {
        return minute;
    }

    public void setMinute(String minute) {
        this.minute = minute;
    }

    public TreeSet<Integer> getWeekdayTreeSet() {
        return weekdayTreeSet;
    }

    public void setWeekdayTreeSet(TreeSet<Integer> weekdayTreeSet) {
        this.weekdayTreeSet = weekdayTreeSet;
    }

    public boolean isTimerStatus() {
        return timerStatus;
    }

    public void setTimerStatus(boolean timerStatus) {
        this.timerStatus = timerStatus;
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }
}
