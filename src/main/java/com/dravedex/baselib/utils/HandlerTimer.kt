package com.dravedex.baselib.utils

import android.os.Handler
import android.os.HandlerThread
import com.dravedex.baselib.log.AppLogger
import java.util.concurrent.atomic.AtomicInteger

/**
 * Runs a task repeatedly on its own HandlerThread. The thread starts on first schedule or cancel
 * and is never quit here.
 */
class HandlerTimer(priority: Int = 10) {

    private var periodMs: Long = 0

    private val handler: Handler by lazy {
        val thread = HandlerThread("XwyTimer${threadCounter.getAndIncrement()}", priority)
        thread.start()
        Handler(thread.looper)
    }

    private fun runRepeating(delayMs: Long, task: () -> Unit) {
        try {
            task()
        } catch (e: Exception) {
            AppLogger.verboseTagged("XwyLog", "xwyTry exception=${e::class.java.simpleName}}：${e.message}")
        }
        // The next run is posted only after the task returns. The gap between starts is the period
        // plus the task time, and a throwing task still reschedules.
        handler.postDelayed({ runRepeating(delayMs, task) }, delayMs)
    }

    fun cancel() {
        handler.removeCallbacksAndMessages(null)
    }

    fun schedule(delayMs: Long = 0L, period: Long, task: () -> Unit) {
        if (period <= 0L) {
            AppLogger.error("XwyTimer period is invalid! $period")
            return
        }
        this.periodMs = period
        // Clears any earlier chain first, so one timer runs only the latest task.
        cancel()
        handler.postDelayed({ runRepeating(period, task) }, delayMs)
    }

    companion object {
        val threadCounter: AtomicInteger = AtomicInteger(0)
    }
}
