package com.zalriro.trampoline.ble.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The sensor keeps time as unix seconds; these turn them into the phone's local date strings.
 */
public class TimeUtils {

    public static long getCurrentTimeUnix() {
        return System.currentTimeMillis() / 1000L;
    }

    public static String unixTimeToBeijingTime(long unixSeconds, SimpleDateFormat format) {
        return format.format(new Date(unixSeconds * 1000L));
    }

    /**
     * The day of the given time, e.g. "2021-03-04".
     */
    public static String unixTimeToBeijingTimeTwo(long unixSeconds) {
        return unixTimeToBeijingTime(unixSeconds, new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()));
    }
}
