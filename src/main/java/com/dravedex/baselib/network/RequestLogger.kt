/*
 * Declares the logging sink that ApiRequestManager writes debug and error messages to.
 */
package com.dravedex.baselib.network

interface RequestLogger {
    fun d(message:String)

    fun e(message: String)
}
