/*
 * Keeps a plain list of live activities, in the order they registered.
 */
package com.dravedex.baselib.manage

import android.app.Activity

/**
 * The activities of BaseViewModelActivity that are created and not yet destroyed, oldest first.
 */
object ActivityRegistry {

    val activities: MutableList<Activity> = mutableListOf()

    fun register(activity: Activity) {
        activities.add(activity)
    }

    fun unregister(activity: Activity) {
        // Removes the first matching entry; an activity that was never registered leaves the list
        // unchanged.
        activities.remove(activity)
    }
}
