/*
 * Forwards a non-null click to onDebouncedClick only when more than 500 ms have passed since the
 * previous click.
 */
package com.dravedex.baselib.base

import android.view.View

/**
 * 点击事件防抖
 */
abstract class DebounceClickListener : View.OnClickListener {

    private var lastClickTime: Long = 0 // 上次点击时间，用于防抖

    override fun onClick(view: View?) {
        val nonNullView: View = view ?: return
        val currentTime: Long = System.currentTimeMillis()
        // 500毫秒内只能点击一次，防止重复点击
        if (currentTime - lastClickTime > 500) {
            onDebouncedClick(nonNullView)
        }
        // This is updated even for ignored clicks, so taps every 400 ms after the first are all
        // dropped.
        lastClickTime = currentTime
    }

    abstract fun onDebouncedClick(v: View)

}
