/*
 * Finds the current process name by three routes in order. On Android P and later it uses the
 * Application API. Below that it calls ActivityThread through reflection, and if that throws it
 * scans ActivityManager's running processes for this pid. getProcessName turns a null result into
 * an empty string.
 */
package com.dravedex.baselib.utils

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Process
import android.text.TextUtils

/**
 * 获取进程名
 * @param context 上下文
 *
 * @return 进程名。获取失败，则可能为””
 */
fun getProcessName(context: Context): String {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        Application.getProcessName()
    } else getCurrentProcessName(context) ?: ""
}

/**
 * 通过反射获取进程名 与 上面的方法所得进程相同
 * @param context 上下文环境
 */
@SuppressLint("PrivateApi")
private fun getCurrentProcessName(context: Context): String? {
    return try {
        // The class is loaded without initialization and its static method is invoked with a null
        // receiver; a non-String result gives null, not a retry.
        val processName = Class.forName(
            "android.app.ActivityThread", false, Application::class.java.classLoader
        ).getDeclaredMethod("currentProcessName").apply { isAccessible = true }
            .invoke(null)
        if (processName is String) {// 判断返回结果是否为String类型
            processName// 进行返回，并结束getCurrentProcessName()方法
        } else null
    } catch (e: Throwable) {// 发生异常则通过ActivityManager获取进程名
        e.printStackTrace()
        getProcessNameFromActivityManager(context)
    }
}

/**
 * 通过ActivityManager 获取进程名
 * @param context 上下文环境
 */
fun getProcessNameFromActivityManager(context: Context): String? {
    val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    // Retries every 100 ms until this pid appears with a non-empty name, so the call blocks its
    // thread until then.
    while (true) {
        val processInfoList = am.runningAppProcesses
        for (processInfo in processInfoList) {
            if (processInfo.pid == Process.myPid()) {
                val processName = processInfo.processName
                if (!TextUtils.isEmpty(processName)) {
                    return processName
                }
            }
        }
        // 休眠100ms
        try {
            Thread.sleep(100L)
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
    }
}
