/*
 * Looks up a weekday name in the utils_week_days string array. A negative index or one past the
 * array's end throws ArrayIndexOutOfBoundsException.
 */
package com.telvovel.qutigerlink.utils;

import android.content.Context;

import com.telvovel.qutigerlink.R;

/**
 * Week day names.
 */
public class WeekUtil {

    /** The name of day dayIndex, 0 = Monday .. 6 = Sunday. */
    public static String numToWeek(Context context, int dayIndex) {
        return context.getResources().getStringArray(R.array.utils_week_days)[dayIndex];
    }
}
