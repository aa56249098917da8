/*
 * Typed getters and setters over SharedPreferences, each resolved through getPreferences using
 * BaseApplication's instance. A blank fileName selects the app's default preferences; any other
 * name opens a private file of that name. Writes use apply, so memory updates at once and disk is
 * written asynchronously.
 */
package com.dravedex.baselib.utils

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

import com.dravedex.baselib.base.BaseApplication

fun getBoolean(key: String, defaultValue: Boolean = false, fileName: String = ""): Boolean {
    return getPreferences(fileName).getBoolean(key, defaultValue)
}

fun getInt(key: String, defaultValue: Int = 0, fileName: String = ""): Int {
    return getPreferences(fileName).getInt(key, defaultValue)
}

fun getLong(key: String, defaultValue: Long = 0L, fileName: String = ""): Long {
    return getPreferences(fileName).getLong(key, defaultValue)
}

fun getString(key: String, default: String = "", fileName: String = ""): String {
    // The platform getString result is nullable, so the elvis keeps this function's return
    // non-null.
    return getPreferences(fileName).getString(key, default) ?: default
}

fun putBoolean(key: String, value: Boolean, fileName: String = "") {
    getPreferences(fileName).edit().putBoolean(key, value).apply()
}

fun putInt(key: String, value: Int, fileName: String = "") {
    getPreferences(fileName).edit().putInt(key, value).apply()
}

fun putLong(key: String, value: Long, fileName: String = "") {
    getPreferences(fileName).edit().putLong(key, value).apply()
}

fun putString(key: String, value: String, fileName: String = "") {
    getPreferences(fileName).edit().putString(key, value).apply()
}

fun getPreferences(fileName: String): SharedPreferences {

    return if (fileName.isBlank()) {
        PreferenceManager.getDefaultSharedPreferences(BaseApplication.sInstance)
    } else {
        BaseApplication.sInstance.getSharedPreferences(fileName, Context.MODE_PRIVATE)
    }
}

/**
 * Removes every key in the chosen file; a blank name clears the default preferences.
 */
fun clear(fileName: String) {
    getPreferences(fileName).edit().clear().apply()
}
