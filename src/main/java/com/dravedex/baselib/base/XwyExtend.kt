/*
 * Top-level helpers shared across the library: lenient parsing of strings into numbers and
 * colours, string and size formatting, JSON through one lazily built Gson, unit conversion, and
 * shortcuts for coroutines and click listeners. The string parsers run their work inside jobTry,
 * which logs any Exception and lets the caller's whenCatch lambda return a fallback, so they yield
 * a default instead of throwing. jobOnIO and jobOnUI default to GlobalScope and wrap the handler
 * in jobTry; jobOnUIDelay runs its handler unguarded. The dp conversions read density from
 * BaseApplication.sInstance, so that instance must be set before first use.
 */
package com.dravedex.baselib.base

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.SparseArray
import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration
import androidx.annotation.RequiresApi
import com.google.gson.Gson
import com.dravedex.baselib.log.AppLogger
import com.dravedex.baselib.utils.ThreadPools
import java.lang.reflect.Type
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * KB is a Double, so MB and GB are also computed in floating point as powers of 1024.
 */
private const val KB = 1_024.0
private const val MB = KB * KB
private const val GB = MB * KB

/**
 * 安全地将字符串转换为整数。
 * 当字符串为空或无效时，返回默认值。
 */
fun String?.safeParseInt(defaultValue: Int = 0): Int {
    if (this.isNullOrBlank()) return defaultValue
    // Because jobTry is inline, the return in either lambda leaves safeParseInt itself; input such
    // as "12a" makes toInt throw and lands in whenCatch, giving defaultValue.
    jobTry(whenCatch = { return defaultValue }) { return this.toInt() }
    return defaultValue
}

/**
 * 安全地将字符串转换为长整数。
 * 当字符串为空或无效时，返回默认值。
 */
fun String?.safeParseLong(defaultValue: Long = 0): Long {
    if (this.isNullOrBlank()) return defaultValue
    jobTry(whenCatch = { return defaultValue }) { return this.toLong() }
    return defaultValue
}

/**
 * 将秒数格式化为时长字符串。
 */
fun Int.formatDuration(): String {
    val seconds = this
    return when {
        // Example: 3725 gives "01:02:05", while exactly 3600 is not above 3600 and gives "60:00".
        seconds > 3600 -> String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
        else -> String.format("%02d:%02d", seconds / 60, seconds % 60)
    }
}

/**
 * 从字符串中提取指定范围内的子串。
 * fromFirst 为 true 时从第一个 start 开始，否则从最后一个 start 开始。
 */
fun String.substringBetween(start: String, end: String, fromFirst: Boolean = true): String {
    jobTry(whenCatch = { return "" }) {
        val startIndex = if (fromFirst) indexOf(start) else lastIndexOf(start)
        if (startIndex < 0) return ""
        // str now begins with the start marker, which is why the slices below skip start.length
        // characters.
        var str = this.substring(startIndex)
        // The search for end starts after the match of start, so equal markers such as a pair of
        // quotes work. Example: "a[b]c" with "[" and "]" gives "b"; with no end the rest after
        // start is returned.
        var endIndex = str.indexOf(end, start.length)
        if (endIndex < 0) endIndex = str.length
        return str.substring(start.length, endIndex)
    }
    return ""
}

/**
 * 安全地将字符串转换为颜色值。
 */
fun String?.safeParseColor(default: String = "#FFFFFF"): Int {
    if (this.isNullOrBlank()) return Color.parseColor(default)
    // An unknown colour makes parseColor throw, which jobTry catches, so the default is used;
    // default itself is parsed outside jobTry and must be a colour parseColor accepts.
    jobTry { return Color.parseColor(this) }
    return Color.parseColor(default)
}

/**
 * One Gson instance is created on first access and shared by every JSON helper below.
 */
val gson: Gson by lazy {
    Gson()
}

/**
 * 将对象转换为 JSON 字符串。
 */
fun <T> T.toJson(): String {
    // A null receiver is serialized as a plain object, so it gives "{}" rather than "null".
    return gson.toJson(this ?: Any())
}

/**
 * 从字符串中移除控制字符。
 */
fun String.removeControlChars(): String {
    // Only tab, carriage return and line feed are removed; other control characters stay.
    return replace(Regex("[\\t\\r\\n]"), "")
}

/**
 * 执行代码块，捕获可能发生的异常，最后执行 whenFinally。
 */
inline fun jobTry(
    whenCatch: (Exception) -> Unit = {},
    whenFinally: () -> Unit = {},
    whenTry: () -> Unit,
) {
    // Only Exception is caught, so Errors propagate; whenFinally runs on success, on failure and
    // on a non-local return from the lambdas.
    try {
        whenTry()
    } catch (e: Exception) {
        AppLogger.debugTagged("XwyLog", "xwyTry exception=${e.javaClass.simpleName}}：${e.message}")
        whenCatch(e)
    } finally {
        whenFinally()
    }
}

/**
 * Created on first use; work posted here runs on the main thread.
 */
val mainHandler: Handler by lazy { Handler(Looper.getMainLooper()) }

const val DEFAULT_TRUNCATE_LENGTH = 12 // 默认的截断长度。
const val DEFAULT_SPACING = 8 
/**
 * 截断字符串并添加指定的后缀。
 */
fun String.truncate(maxLength: Int = DEFAULT_TRUNCATE_LENGTH, pattern: String = "..."): String {
    return if (length <= maxLength) {
        this
    } else {
        (if (this[maxLength - 1].isLowSurrogate()) substring(0, maxLength) else substring(0, maxLength - 1)) + pattern
    }
}

fun <T> SparseArray<T>.forEachValue(action: (T) -> Unit) {
    for (i in 0 until this.size()) {
        // Values are visited in index order, which is ascending key order.
        action(this.get(this.keyAt(i)))
    }
}

/**
 * 将文件大小长度格式化为带单位的字符串 (K, M, G)。
 */
fun Long.formatFileSize(): String {
    return when {
        this <= 0 -> "0"
        // Locale.UK keeps "." as the decimal separator. Example: 1_572_864 gives 1.5M; K below a MB,
        // M below a GB.
        toDouble() < MB -> "${"%.1f".format(Locale.UK, toDouble() / KB)}K"
        toDouble() < GB -> "${"%.1f".format(Locale.UK, toDouble() / MB)}M"
        else -> "${"%.1f".format(Locale.UK, toDouble() / GB)}G"
    }
}

/**
 * 从 JSON 字符串转换为对象。
 */
inline fun <reified T> fromJson(json: String): T? {
    return try {
        // T::class.java carries no generic arguments, so for types such as List<Foo> use
        // fromJsonWithType with a full Type.
        gson.fromJson(json, T::class.java)
    } catch (e: Exception) {
        AppLogger.error("fromJson: $e")
        null
    }
}

/**
 * 将 Json 字符串转换为 Bean 对象。
 */
fun <T> fromJson(json: String, classOfT: Class<T>): T? {
    return try {
        gson.fromJson(json, classOfT)
    } catch (e: Exception) {
        AppLogger.error("fromJson: $e")
        null
    }
}

/**
 * 将 JSON 字符串转换为对象类型。
 */
fun <T> fromJsonWithType(json: String, typeOfT: Type): T? {
    // Stays null when Gson throws, so failure and a null result look alike to the caller.
    var t: T? = null
    try {
        t = gson.fromJson(json, typeOfT)
    } catch (e: Exception) {
        AppLogger.error(e.toString())
    }
    return t
}

/**
 * 将 dp 值转换为 px 像素
 */
fun Int.dp() = (this * BaseApplication.sInstance.resources.displayMetrics.density + 0.5f).toInt()

/**
 * 将 dp 值转换为 px 像素
 */
fun Float.dp() = this * BaseApplication.sInstance.resources.displayMetrics.density + 0.5f

/**
 * 将 px单位 转换为 dp值
 */
fun Float.px2dp() = this / Resources.getSystem().displayMetrics.density + 0.5f

/**
 * sp值 转 px像素值
 */
fun Float.sp(): Float {
    // Uses the system display metrics, so the user's font scale applies but not the app's own
    // resources.
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_SP,
        this,
        Resources.getSystem().displayMetrics
    )
}

fun Int.sp(): Int {
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_SP,
        this.toFloat(),
        Resources.getSystem().displayMetrics
    ).toInt()
}

// 获取StatusBar Height。
fun Activity.statusBarHeight(): Int {
    // The platform dimen is looked up by name; a result of 0 means it was not found, and the
    // height then stays 0.
    val resourceId: Int =
        resources.getIdentifier("status_bar_height", "dimen", "android")
    var height = 0
    //根据资源ID获取响应的尺寸值
    if (resourceId > 0) {
        height = resources.getDimensionPixelOffset(resourceId)
    }
    return height
}

fun View.statusBarHeight(): Int {
    val resourceId: Int =
        resources.getIdentifier("status_bar_height", "dimen", "android")
    var height = 0
    if (resourceId > 0) {
        height = resources.getDimensionPixelOffset(resourceId)
    }
    return height
}

@RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
fun isActivityAlive(context: Context?): Boolean {
    // Any non-Activity context, such as the application, counts as not alive.
    return context is Activity && !context.isFinishing && !context.isDestroyed
}

/**
 * 在指定协程作用域中启动任务。
 * IO 线程执行。
 */
fun jobOnIO(scope: CoroutineScope = GlobalScope, handler: () -> Unit): Job {
    // Exceptions from handler are caught and logged inside the coroutine, so the Job still
    // completes normally.
    return scope.launch(ThreadPools.ioDispatcher) {
        jobTry { handler() }
    }
}

/**
 * 在指定协程作用域中启动任务。
 * UI 线程执行。
 */
fun jobOnUI(scope: CoroutineScope = GlobalScope, handler: () -> Unit): Job {
    return scope.launch(Dispatchers.Main) {
        jobTry { handler() }
    }
}

/**
 * 在指定协程作用域中启动任务。
 * 延迟指定的时间后在 UI 线程执行代码。
 */
fun jobOnUIDelay(scope: CoroutineScope = GlobalScope, delay: Long, handler: () -> Unit): Job {
    return scope.launch(Dispatchers.Main) {
        // Cancelling the Job during this delay skips handler; unlike jobOnUI, an exception from
        // handler is not caught here.
        kotlinx.coroutines.delay(delay)
        handler()
    }
}

/**
 * 为视图设置点击监听器。
 */
fun View.setOnDebouncedClickListener(handler: (v: View) -> Unit) {
    setOnClickListener(object : DebounceClickListener() {
        override fun onDebouncedClick(v: View) {
            handler(v)
        }
    })
}

/**
 * 为视图设置双击监听器。
 */
fun View.setOnDoubleClickListener(handler: (v: View) -> Unit) {
    // lastClickTime lives in this closure, so each call keeps its own timing for this view.
    val doubleTapTimeout = ViewConfiguration.getDoubleTapTimeout()
    var lastClickTime: Long = 0
    setOnClickListener { view ->
        val thisClickTime = System.currentTimeMillis()
        // A first click only records its time; a second click within the double-tap timeout calls
        // handler.
        if (thisClickTime - lastClickTime < doubleTapTimeout) {
            handler(view)
        } else {
            lastClickTime = System.currentTimeMillis()
        }
    }
}

/**
 * 为视图设置长按监听器。
 * view的扩展函数setOnLongClickListener({})默认返回true;
 * view的扩展函数setOnLongClickListener{}默认返回true;
 */
fun View.setOnLongClickListener(handler: (v: View) -> Unit) {
    // The inner lambda returns true, which marks the long press as consumed.
    setOnLongClickListener { v ->
        handler(v)
        true
    }
}
