/*
 * Builds a fresh SimpleDateFormat on each call, since that class is not thread-safe. Locale.US
 * keeps the output to ASCII digits in every locale.
 */
package com.dravedex.imageking.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    /**
     * The current time for file names, down to the millisecond, e.g. 20261216093005123.
     */
    public static String getTimeStamp() {
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
    }
}
