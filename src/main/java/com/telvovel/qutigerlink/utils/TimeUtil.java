/*
 * Parses time text into epoch milliseconds. With "yyyy-MM-dd HH:mm:ss" it reads back what
 * EncryptUtil.getDatetime writes.
 */
package com.telvovel.qutigerlink.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Time text parsing.
 */
public class TimeUtil {

    /** Milliseconds of date read with pattern in the default time zone; 0 when it does not parse. */
    public static long getStringToDate(String date, String pattern) {
        try {
            // parse(String) reads from the start of the text, so characters after a valid time are
            // ignored instead of failing.
            return new SimpleDateFormat(pattern, Locale.US).parse(date).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
