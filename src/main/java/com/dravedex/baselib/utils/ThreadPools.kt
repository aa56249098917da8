/*
 * Holds two lazily created thread pools and coroutine dispatchers wrapping them, one for network
 * work and one for I/O. Each pool names its threads with a prefix and a per-pool counter. Nothing
 * is built until a property is first read.
 */
package com.dravedex.baselib.utils

import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher

object ThreadPools {
    val netExecutor: ThreadPoolExecutor by lazy {
        val cpuCount = Runtime.getRuntime().availableProcessors()
        // Example: on 4 cores this gives 4 core threads and at most 9; extra threads start only
        // once the 128-slot queue is full, and core threads never time out.
        val coreCount = cpuCount.coerceAtLeast(2)
        val maxCount = cpuCount * 2 + 1

        ThreadPoolExecutor(
            coreCount, maxCount,
            30L, TimeUnit.SECONDS,
            LinkedBlockingQueue(128),
            object : ThreadFactory {

                val threadCounter = AtomicInteger(0)

                override fun newThread(runnable: Runnable?): Thread {
                    return Thread(runnable, "Net-${threadCounter.getAndIncrement()}")
                }
            }
        )
    }

    val ioExecutor by lazy {
        // With a SynchronousQueue no task waits in a queue: each is handed to an idle thread or a
        // new one, and idle threads exit after 5 seconds.
        ThreadPoolExecutor(
            0, Int.MAX_VALUE,
            5L, TimeUnit.SECONDS,
            SynchronousQueue(),
            object : ThreadFactory {

                val threadCounter = AtomicInteger(0)

                override fun newThread(runnable: Runnable?): Thread {
                    return Thread(runnable, "XwyIO-${threadCounter.getAndIncrement()}")
                }
            }
        )
    }

    /**
     *网络请求的调度器
     */
    val netDispatcher: ExecutorCoroutineDispatcher by lazy { netExecutor.asCoroutineDispatcher() }

    /**
     *io读写
     */
    val ioDispatcher: ExecutorCoroutineDispatcher by lazy { ioExecutor.asCoroutineDispatcher() }

}
