/*
 * Sorts timers by hour, then by minute, parsing both as integers. This way "9" sorts before "10",
 * which plain string order would reverse.
 */
package com.telvovel.qutigerlink.utils;

import com.telvovel.qutigerlink.entity.TimerEntity;

import java.util.Comparator;

/**
 * Orders timers by time of day (hour, then minute; both held as unpadded numbers).
 */
public class TimerListCompapator implements Comparator<TimerEntity> {

    @Override
    public int compare(TimerEntity o1, TimerEntity o2) {
        // An hour or minute that is not a number makes parseInt throw NumberFormatException out of
        // the sort.
        int byHour = Integer.compare(Integer.parseInt(o1.getHour()), Integer.parseInt(o2.getHour()));
        return byHour != 0 ? byHour : Integer.compare(Integer.parseInt(o1.getMinute()), Integer.parseInt(o2.getMinute()));
    }
}
