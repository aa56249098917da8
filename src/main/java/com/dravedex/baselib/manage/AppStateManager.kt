/*
 * Keeps app-wide state in one singleton: whether the app is in the foreground or background, which
 * activity is resumed, whether the screen is on, the battery status, and the reason carried by a
 * close-system-dialogs broadcast. registerCallbacks attaches an activity lifecycle tracker and one
 * broadcast receiver to the application from BaseApplication.sInstance, and unregisterCallbacks
 * detaches both. The tracker counts started activities: the first start posts foreground and the
 * last stop posts background, while resume and pause set and clear the current-activity reference.
 * The public state is exposed as LiveData, and most writes use postValue, so observers are
 * notified on the main thread.
 */
package com.dravedex.baselib.manage

import android.app.Activity
import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.os.Build
import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import com.dravedex.baselib.base.BaseApplication
import com.dravedex.baselib.log.AppLogger
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicInteger

object AppStateManager {

    /**
     * These are the values stored in foregroundState, where 0 means the state is not yet known.
     */
    private const val STATE_FOREGROUND = 1

    private const val STATE_BACKGROUND = -1

    /**
     * App前台/后台状态，0：未定义，1：前台：-1后台
     * 需要定义的时候，请使用liveData.observe(LifecycleOwner,Observer<Int>)
     */
    val foregroundState: MutableLiveData<Int> = MutableLiveData(0)

    /**
     * 当前是否是后台
     */
    fun isBackground(): Boolean = foregroundState.value?.let {
        // While the state is 0 or null, both isBackground and isForeground return false.
        it == STATE_BACKGROUND
    } ?: false

    /**
     * 当前是否是前台
     */
    fun isForeground(): Boolean = foregroundState.value?.let {
        it == STATE_FOREGROUND
    } ?: false

    /**
     * 当前处于前台的Activity
     */
    var currentActivityRef: WeakReference<Activity>? = null

    /**
     * Returns null when no activity is resumed or the referenced one has been garbage collected;
     * the weak reference stops this singleton from keeping an activity alive.
     */
    @JvmStatic
    fun currentActivity(): Activity? = currentActivityRef?.get()

    /**
     * App是否处于打开状态，默认是false
     */
    var active: Boolean = false

    /**
     * 两种状态，默认认为屏幕是开启
     */
    val screenOn: MutableLiveData<Boolean> = MutableLiveData(true)

    /**
     * 默认为电池状态未知
     */
    private var batteryStatus = BatteryManager.BATTERY_STATUS_UNKNOWN

    /**
     * 关闭Dialog的原因
     */
    val closeDialogReason = MutableLiveData<String?>("")

    private fun setBatteryStatus(status: Int = BatteryManager.BATTERY_STATUS_UNKNOWN) {
        // Logs only on a real change, so repeated battery broadcasts with the same status, such as
        // those sent for level changes, add no entry.
        if (batteryStatus != status) {
            batteryStatus = status
            AppLogger.debugTagged("BASE_INFO", "onBatteryCharge status=$batteryStatus")
        }
    }

    /**
     * 注册Activity的生命周期监听和全局广播监听
     */
    fun registerCallbacks() {
        val app = BaseApplication.sInstance
        app.registerActivityLifecycleCallbacks(activityCallbacks)
        val filter = IntentFilter().apply {
            addAction(Intent.ACTION_SCREEN_ON)
            addAction(Intent.ACTION_SCREEN_OFF)
            addAction(Intent.ACTION_BATTERY_CHANGED)
            addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)
        }
        // On API 33 and later the export flag is passed as RECEIVER_EXPORTED, while older versions
        // register without a flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            app.registerReceiver(globalReceiver, filter, Context.RECEIVER_EXPORTED)
        } else {
            app.registerReceiver(globalReceiver, filter)
        }
    }

    /**
     * 解注册Activity的生命周期监听和全局广播监听
     */
    fun unregisterCallbacks() {
        // Should follow a registerCallbacks call, because unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered.
        BaseApplication.sInstance.unregisterActivityLifecycleCallbacks(activityCallbacks)
        BaseApplication.sInstance.unregisterReceiver(globalReceiver)
    }

    /**
     * 全局广播监听
     */
    private val globalReceiver: GlobalReceiver by lazy {
        GlobalReceiver()
    }

    class GlobalReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Each of the four registered actions leads to one state update, and any other or null
            // action is ignored.
            when (intent?.action) {
                Intent.ACTION_SCREEN_ON -> {
                    screenOn.postValue(true)
                }
                Intent.ACTION_SCREEN_OFF -> {
                    screenOn.postValue(false)
                }
                Intent.ACTION_BATTERY_CHANGED -> {
                    // The status falls back to BATTERY_STATUS_UNKNOWN when the extra is missing.
                    setBatteryStatus(
                        status = intent.getIntExtra(
                            BatteryManager.EXTRA_STATUS,
                            BatteryManager.BATTERY_STATUS_UNKNOWN
                        )
                    )
                }
                Intent.ACTION_CLOSE_SYSTEM_DIALOGS -> {
                    // getStringExtra returns null when the broadcast has no reason extra, so
                    // observers can receive null.
                    closeDialogReason.postValue(intent.getStringExtra("reason"))
                }
            }
        }

    }

    /**
     * Activity的生命周期监听，用来获取到App当前处于前台/后台
     */
    private val activityCallbacks: ActivityLifecycleTracker by lazy {
        ActivityLifecycleTracker()
    }

    private class ActivityLifecycleTracker : Application.ActivityLifecycleCallbacks {

        /**
         * 处于前台的activity数量
         */
        val startedCount: AtomicInteger = AtomicInteger(0)

        /**
         * The reference is cleared on every pause, even when another activity resumes next; that
         * activity's onActivityResumed sets it again.
         */
        override fun onActivityPaused(activity: Activity) {
            AppLogger.debugTagged("BASE_INFO", "${activity.localClassName} paused")
            //清除当前Activity
            currentActivityRef = null
        }

        override fun onActivityResumed(activity: Activity) {
            AppLogger.debugTagged("BASE_INFO", "${activity.localClassName} resumed")
            //保存最近一个处于前台的Activity
            currentActivityRef = WeakReference(activity)
        }

        override fun onActivityStarted(activity: Activity) {
            AppLogger.debugTagged("BASE_INFO", "${activity.localClassName} started")
            //前台activity的数量大于0，应用程序处于前台界面
            if (0 == startedCount.getAndIncrement()) {
                foregroundState.postValue(STATE_FOREGROUND)
                AppLogger.debugTagged("BASE_INFO", "app in foreground")
            }
        }

        override fun onActivityDestroyed(activity: Activity) {
            AppLogger.debugTagged("BASE_INFO", "${activity.localClassName} destroyed")
            //activity数量不大于0时，重置计数并将状态设为未定义
            if (startedCount.get() <= 0) {
                // Reached only when no activity is started, for example when the last activity is
                // destroyed after it stopped; a negative count is reset to 0 and the state goes
                // back to unknown.
                startedCount.set(0)
                foregroundState.value = 0
            }
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
            AppLogger.debugTagged("BASE_INFO", "${activity.localClassName} onSaveInstanceState")
        }

        override fun onActivityStopped(activity: Activity) {
            AppLogger.debugTagged("BASE_INFO", "${activity.localClassName} stopped")
            //当前activity数量等于0，则app处于后台
            if (startedCount.decrementAndGet() == 0) {
                foregroundState.postValue(STATE_BACKGROUND)
                AppLogger.debugTagged("BASE_INFO", "app in background")
            }
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            AppLogger.debugTagged("BASE_INFO", "${activity.localClassName} created")
        }

    }

    /**
     * Has an empty body; calling it only makes sure the object is loaded.
     */
    fun noOp() {
    }
}
