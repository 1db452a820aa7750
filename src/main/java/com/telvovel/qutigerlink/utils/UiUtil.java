/*
 * Converts dp to pixels with the display density.
 */
package com.telvovel.qutigerlink.utils;

import android.content.Context;

/**
 * Screen unit conversion.
 */
public class UiUtil {

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 5 dp at density 1.5 is 7.5, plus
        // 0.5 gives 8 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
