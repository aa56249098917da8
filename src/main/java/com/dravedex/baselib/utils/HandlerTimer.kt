package com.dravedex.baselib.utils

import android.os.Handler
import android.os.HandlerThread
import android.os.Process
import com.dravedex.baselib.log.AppLogger
import java.util.concurrent.atomic.AtomicInteger

/**
 * Runs a task repeatedly on its own HandlerThread. Each schedule starts a thread, and cancel (which
 * schedule calls first) quits it.
 */
class HandlerTimer(private val priority: Int = Process.THREAD_PRIORITY_BACKGROUND) {

    private var periodMs: Long = 0

    private var handler: Handler? = null

    private fun runRepeating(handler: Handler, delayMs: Long, task: () -> Unit) {
        try {
            task()
        } catch (e: Exception) {
            AppLogger.verboseTagged("XwyLog", "xwyTry exception=${e::class.java.simpleName}}：${e.message}")
        }
        // The next run is posted only after the task returns. The gap between starts is the period
        // plus the task time, and a throwing task still reschedules. After cancel the quit thread
        // takes no more runs.
        handler.postDelayed({ runRepeating(handler, delayMs, task) }, delayMs)
    }

    fun cancel() {
        handler?.looper?.quit()
        handler = null
    }

    fun schedule(delayMs: Long = 0L, period: Long, task: () -> Unit) {
        if (period <= 0L) {
            AppLogger.error("XwyTimer period is invalid! $period")
            return
        }
        this.periodMs = period
        // Clears any earlier chain first, so one timer runs only the latest task.
        cancel()
        val thread = HandlerThread("XwyTimer${threadCounter.getAndIncrement()}", priority)
        thread.start()
        val handler = Handler(thread.looper)
        this.handler = handler
        handler.postDelayed({ runRepeating(handler, period, task) }, delayMs)
    }

    companion object {
        val threadCounter: AtomicInteger = AtomicInteger(0)
    }
}
