/*
 * get and put give typed access to SpUtilsKt. Each picks the Boolean, Integer, Long or String
 * accessor from the runtime type of its default or value. Any other type, including Float, Double
 * and null, goes through String.valueOf, so put(ctx, key, 1.5f) stores "1.5". A value must
 * therefore be read back with a default of the same type it was put with.
 */
package com.dravedex.imageking.utils;

import android.content.Context;

import com.dravedex.baselib.utils.SpUtilsKt;

/**
 * The app's settings, kept in baselib's default preferences; the type of a value (or of the
 * default read back) picks how it is stored.
 */
public class SpUtils {

    public static Object get(Context context, String key, Object defaultValue) {
        if (defaultValue instanceof Boolean) {
            return SpUtilsKt.getBoolean(key, (Boolean) defaultValue, "");
        } else if (defaultValue instanceof Integer) {
            return SpUtilsKt.getInt(key, (Integer) defaultValue, "");
        } else if (defaultValue instanceof Long) {
            return SpUtilsKt.getLong(key, (Long) defaultValue, "");
        }
        // A null default also lands here, so get(ctx, key, null) reads a string with "null" as its
        // default.
        return SpUtilsKt.getString(key, String.valueOf(defaultValue), "");
    }

    public static void put(Context context, String key, Object value) {
        if (value instanceof Boolean) {
            SpUtilsKt.putBoolean(key, (Boolean) value, "");
        } else if (value instanceof Integer) {
            SpUtilsKt.putInt(key, (Integer) value, "");
        } else if (value instanceof Long) {
            SpUtilsKt.putLong(key, (Long) value, "");
        } else {
            SpUtilsKt.putString(key, String.valueOf(value), "");
        }
    }
}
