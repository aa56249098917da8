/*
 * Forces the font scale of the given resources back to 1 and returns the same resources object.
 */
package com.dravedex.baselib.utils

import android.content.Context
import android.content.res.Resources

/**
 * Keeps the app's text size independent of the system font size.
 */
object ConfigurationUtils {

    @JvmStatic
    @Suppress("DEPRECATION")
    fun updateConfiguration(context: Context, resources: Resources): Resources {
        val configuration = resources.configuration
        // Example: a system font scale of 1.3 is reset to 1 and pushed back with
        // updateConfiguration; at 1 already, nothing is written.
        if (configuration.fontScale != 1f) {
            configuration.fontScale = 1f
            resources.updateConfiguration(configuration, resources.displayMetrics)
        }
        return resources
    }
}
