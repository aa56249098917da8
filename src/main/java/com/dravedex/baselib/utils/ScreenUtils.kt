/*
 * Reports the display's width and height in pixels from the system Resources, so no context is
 * needed.
 */
package com.dravedex.baselib.utils

import android.content.res.Resources

/**
 * 屏幕尺寸（像素）
 */
object ScreenUtils {

    @JvmStatic
    fun getScreenWidth(): Int = Resources.getSystem().displayMetrics.widthPixels

    @JvmStatic
    fun getScreenHeight(): Int = Resources.getSystem().displayMetrics.heightPixels
}
