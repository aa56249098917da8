/*
 * Sends tagged debug messages to AppLogger's debugTagged, so app code has one call to log through.
 */
package com.dravedex.imageking.utils;

import com.dravedex.baselib.log.AppLogger;

/**
 * The app's log calls, written through baselib's AppLogger.
 */
public class Logger {

    public static void log(String tag, String msg) {
        AppLogger.INSTANCE.debugTagged(tag, msg);
    }
}
