/*
 * Writes messages to Android's Log, but only while enabled is true, and every call goes through
 * dispatch, which picks one of three paths. Plain text of up to 3000 characters becomes one entry.
 * Longer plain text is cut into 3000-character pieces. Text starting with { or [ is pretty-printed
 * with a four-space indent and framed in a box, one entry per line. Null or empty messages are
 * dropped first. debug and error use the default tag, the tagged variants take any tag, and only
 * debug entries get the process and thread id added to the tag.
 */
package com.dravedex.baselib.log

import android.os.Process
import android.util.Log
import org.json.JSONArray
import org.json.JSONObject

object AppLogger {
    // 默认TAG
    private var TAG: String = "AppLog"

    /**
     * 是否启用日志输出
     */
    var enabled: Boolean = false

    /**
     * Log最长长度
     */
    private const val MAX_CHUNK_LENGTH = 3000
    /**
     * Read from the system property on first use and then reused; printBox splits the
     * pretty-printed JSON on it.
     */
    private val lineSeparator: String by lazy { System.getProperty("line.separator") ?: "" }

    /**
     * debug日志，使用TAG
     */
    fun debug(msg: String) = debugTagged(TAG, msg)

    /**
     * 输出error日志,使用TAG
     */
    fun error(msg: String) = errorTagged(TAG, msg)

    /**
     * debug日志，使用自定义TAG
     */
    fun debugTagged(tag: String = TAG, msg: String?) {
        // A null or empty message returns before enabled is checked, so it never reaches dispatch.
        if (msg == null || msg.isEmpty()) return
        if (enabled) {
            // The tag becomes, for example, AppLog-1234-2 for process 1234 on thread id 2, so
            // entries from different processes or threads can be told apart.
            dispatch(msg) { Log.d(appendPidAndThread(tag), it) }
        }
    }

    /**
     * 输出error日志，使用自定义TAG
     */
    fun errorTagged(tag: String = TAG, msg: String?) {
        if (msg == null || msg.isEmpty()) return
        if (enabled) {
            dispatch(msg) { Log.e(tag, it) }
        }
    }

    /**
     * 输入verbose日志,使用自定义TAG
     */
    fun verboseTagged(tag: String = TAG, msg: String?) {
        if (msg == null || msg.isEmpty()) return
        if (enabled) {
            dispatch(msg) { Log.v(tag, it) }
        }
    }

    /**
     * 根据字符串的格式进行美化Json
     */
    @Synchronized
    private fun prettyPrint(msg: String): String {
        val message = StringBuffer()
        // If parsing throws, for example on text that starts with { but is not valid JSON, the
        // stack trace is printed and the raw message is appended instead.
        try {
            when {
                msg.startsWith("{") -> {
                    val jsonObject = JSONObject(msg)
                    // toString(4) puts each member on its own line, indented four spaces per
                    // level, so {"a":1} becomes three lines.
                    message.append(jsonObject.toString(4))
                }

                msg.startsWith("[") -> {
                    val jsonArray = JSONArray(msg)
                    message.append(jsonArray.toString(4))
                }

                else -> {
                    //普通字符串
                    message.append(msg)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            message.append(msg)
        }
        return message.toString()
    }

    /**
     * 判断字符串开头是否是{或者是[
     */
    private fun isJsonLike(msg: String?): Boolean = (msg ?: "").startsWith("{") ||
            (msg ?: "").startsWith("[")

    /**
     * 打印的样式
     */
    private fun printBox(msg: String, consumer: (String) -> Unit) {
        // This path does not use chunk: each line goes to consumer as its own entry, after the
        // side bar, between a top and a bottom border entry.
        val lines = msg.split(lineSeparator)
        val SIDE_DIVIDER = '║'
        consumer("\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550")
        for (line in lines) {
            consumer("$SIDE_DIVIDER $line")
        }
        consumer("\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550")
    }

    private fun dispatch(message: String, consumer: (String) -> Unit) {
        if (!enabled) {
            consumer(message)
            return
        }

        // Holding the object's monitor keeps the entries of one message together relative to other
        // calls into this logger.
        synchronized(this) {
            // For example, a 7000-character plain string goes to chunk, while "[1,2]" goes through
            // prettyPrint and printBox whatever its length.
            if (!isJsonLike(message)) {
                if (message.length > MAX_CHUNK_LENGTH) {
                    chunk(message, consumer)
                } else {
                    consumer(message)
                }
            } else {
                //json
                printBox(prettyPrint(message), consumer)
            }
        }
    }

    /**
     * Chunks that the length is lager than target length
     * @param content the string may to be chunked
     * @param consumer handler when get a chunk
     */
    @Synchronized
    private fun chunk(content: String, consumer: (chunk: String) -> Unit) {
        if (content.isEmpty()) {
            return
        }

        var pos = 0
        while (pos < content.length) {
            // For 7000 characters, pos takes the values 0, 3000 and 6000, giving the pieces
            // 0–3000, 3000–6000 and 6000–7000, where the last piece is the shorter remainder.
            if (pos + MAX_CHUNK_LENGTH < content.length) {
                consumer(content.substring(pos, pos + MAX_CHUNK_LENGTH))
            } else {
                consumer(content.substring(pos, content.length))
            }

            pos += MAX_CHUNK_LENGTH
        }
    }

    /**
     * 添加PID和线程
     */
    private fun appendPidAndThread(tag: String): String {
        return "$tag-${Process.myPid()}-${Thread.currentThread().id}"
    }

    /**
     * Has an empty body; calling it only makes sure the object is loaded.
     */
    fun noOp() {}
}
