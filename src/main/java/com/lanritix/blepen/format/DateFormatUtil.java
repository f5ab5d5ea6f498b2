/*
 * Formats millisecond timestamps in the default locale and time zone. A new SimpleDateFormat is
 * built per call, so threads never share one.
 */
package com.lanritix.blepen.format;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日志里用的时间格式，精确到毫秒
 */
public class DateFormatUtil {

    public static final String PATTERN = "yyyy-MM-dd HH:mm:ss.SSS";

    /**
     * @param time 时间戳(毫秒)
     */
    public static String getDate(long time) {
        return new SimpleDateFormat(PATTERN, Locale.getDefault()).format(new Date(time));
    }
}
