/*
 * Reads and writes the FTP settings through SpUtilsKt, always in the ftp_prefs file, so keys such
 * as chrootDir, isNeedPassword and password stay apart from the app's other preferences. The
 * context argument is not passed on.
 */
package com.dravedex.imageking.ui.ftp;

import android.content.Context;

import com.dravedex.baselib.utils.SpUtilsKt;

/**
 * PC互传FTP服务的设置(密码, 根目录, 是否需要密码), 存在单独的偏好文件里
 */
public class FtpPrefs {

    private static final String FILE_NAME = "ftp_prefs";

    public static void putString(Context context, String key, String value) {
        SpUtilsKt.putString(key, value, FILE_NAME);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        SpUtilsKt.putBoolean(key, value, FILE_NAME);
    }

    public static String getString(Context context, String key, String defaultValue) {
        return SpUtilsKt.getString(key, defaultValue, FILE_NAME);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return SpUtilsKt.getBoolean(key, defaultValue, FILE_NAME);
    }
}
