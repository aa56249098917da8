/*
 * A ViewPager whose touch paging can be switched off through setYesScroll. All three touch entry
 * points catch any Exception thrown by the ViewPager logic, log its class name and message under a
 * fixed tag, and report the event as not handled.
 */
package com.dravedex.baselib.assembly.baseViewpager

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager
import com.dravedex.baselib.log.AppLogger

/**
 * 自定义ViewPager
 */
class BaseViewPager : ViewPager {

    constructor(context: Context) : super(context)

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

    private var yesScroll: Boolean = true// 是否能滑动 true能滑动  false不能滑动

    fun setYesScroll(yesScroll: Boolean) {
        this.yesScroll = yesScroll
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return try {
            // When yesScroll is false, the && short-circuits, so super is never called and the
            // pager neither consumes nor intercepts the touch.
            yesScroll && super.onTouchEvent(ev)
        } catch (e: Exception) {
            AppLogger.errorTagged("XwyLog", "xwyTry exception=${e.javaClass.simpleName}}\uff1a${e.message}")
            false
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return try {
            yesScroll && super.onInterceptTouchEvent(ev)
        } catch (e: Exception) {
            AppLogger.errorTagged("XwyLog", "xwyTry exception=${e.javaClass.simpleName}}\uff1a${e.message}")
            false
        }
    }
    /**
     * Dispatch is not gated by yesScroll, so child views still receive touches while paging is
     * off.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        return try {
            super.dispatchTouchEvent(ev)
        } catch (e: Exception) {
            AppLogger.errorTagged("XwyLog", "xwyTry exception=${e.javaClass.simpleName}}\uff1a${e.message}")
            false
        }
    }

}
