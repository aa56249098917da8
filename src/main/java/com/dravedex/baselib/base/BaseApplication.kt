/*
 * Base Application that stores itself in sInstance, hands setup to the subclass through
 * initCommonConfig, and registers AppStateManager callbacks only in the main process; onTerminate
 * unregisters them. attachBaseContext runs before onCreate and marks AppStateManager active. Every
 * Resources object returned passes through ConfigurationUtils.updateConfiguration.
 */
package com.dravedex.baselib.base

import android.app.Application
import android.content.Context
import android.content.res.Resources
import com.dravedex.baselib.log.AppLogger
import com.dravedex.baselib.manage.AppStateManager
import com.dravedex.baselib.utils.ConfigurationUtils
import com.dravedex.baselib.utils.getProcessName

/**
 * Application基础封装
 */
abstract class BaseApplication : Application() {

    companion object {
        lateinit var sInstance: BaseApplication
    }

    abstract fun initCommonConfig(isMainProcess: Boolean)

    /**
     * The main process is the one whose name equals the package name; this reads sInstance, so it
     * may only run after onCreate assigns it.
     */
    private fun isMainProcess(): Boolean {
        return packageName == getProcessName(sInstance)
    }

    public override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        AppStateManager.active = true
        AppLogger.debugTagged("BASE_INFO", "application attachBaseContext")
    }

    override fun onCreate() {
        super.onCreate()
        // This must come before isMainProcess(), which reads sInstance; reading an unassigned
        // lateinit property throws.
        sInstance = this
        val isMainProcess: Boolean = isMainProcess()
        initCommonConfig(isMainProcess)
        if (isMainProcess) {
            AppStateManager.registerCallbacks()
        }
        AppLogger.debugTagged("BASE_INFO", "application onCreate")
    }

    override fun getResources(): Resources = ConfigurationUtils.updateConfiguration(this, super.getResources())

    override fun onTerminate() {
        super.onTerminate()
        AppLogger.debugTagged("BASE_INFO", "application onTerminate")
        AppStateManager.unregisterCallbacks()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        AppLogger.debugTagged("BASE_INFO", "application onLowMemory")
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        AppLogger.debugTagged("BASE_INFO", "application onTrimMemory $level")
    }

}
