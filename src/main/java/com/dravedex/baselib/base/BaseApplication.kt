package com.dravedex.baselib.base

import android.app.Application
import android.content.Context
import android.content.res.Resources
import com.dravedex.baselib.log.XwyLogger
import com.dravedex.baselib.manage.AppStateManager
import com.dravedex.baselib.utils.ConfigurationUtils
import com.dravedex.baselib.utils.ProcessUtils

/**
 * Application基础封装
 */
abstract class BaseApplication : Application() {

    companion object {
        lateinit var sInstance: BaseApplication
    }

    abstract fun initCommonConfig(isMainProcess: Boolean)

    private fun isMainProcess(): Boolean {
        // Only the process whose name equals the package name counts as main; secondary processes
        // get false.
        return packageName == ProcessUtils.getProcessName(sInstance)
    }

    public override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        // Marks the app active before onCreate runs.
        AppStateManager.setActive(true)
        XwyLogger.info("BASE_INFO", "application attachBaseContext")
    }

    override fun onCreate() {
        super.onCreate()
        // Must come before isMainProcess(), which reads sInstance.
        sInstance = this
        val isMainProcess: Boolean = isMainProcess()
        // Called on every process; subclasses use the flag to skip main-only setup.
        initCommonConfig(isMainProcess)
        if (isMainProcess) {
            AppStateManager.noOp()
        }
        XwyLogger.info("BASE_INFO", "application onCreate")
    }

    /**
     * Every resource lookup goes through ConfigurationUtils, so the adjusted configuration applies
     * app-wide.
     */
    override fun getResources(): Resources = ConfigurationUtils.updateConfiguration(this, super.getResources())

    override fun onTerminate() {
        super.onTerminate()
        XwyLogger.info("BASE_INFO", "application onTerminate")
        AppStateManager.unregisterCallbacks()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        XwyLogger.info("BASE_INFO", "application onLowMemory")
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        XwyLogger.info("BASE_INFO", "application onTrimMemory $level")
    }

}
