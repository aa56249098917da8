/*
 * Runs Retrofit requests inside coroutines. initialize and setDefaultHost fill shared state (host,
 * logger, client customizer, global interceptor) that every request call reads. Each request
 * builds Retrofit with a Gson converter, creates the service, runs the caller's suspend block,
 * then lets an interceptor claim the result before successAction is called. Nothing runs while
 * enabled is false, so setup and enabling must come first. Any exception is logged and sent to
 * errorAction with code -1.
 */
package com.dravedex.baselib.network

import client.buildClient

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async

import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 *
 * 网络请求流程
 */
object ApiRequestManager {

    private const val DEFAULT_HOST_KEY = "default_host"

    /**
     * 默认的host
     */
    private var defaultHost: String = ""

    /**
     * 网络构造定制化
     */
    private var clientBuilderAction: ((okBuilder: OkHttpClient.Builder) -> OkHttpClient)? = null

    /**
     * 错误拦截器
     */
    private var errorInterceptor: ((response: Any?, successAction: ((data: Any?) -> Unit)?, errorAction: ((code: Int, message: String?) -> Unit)?) -> Boolean)? =
        null

    /**
     * 日志输入对象
     */
    private var logger: RequestLogger? = null

    /**
     * 是否作用于实际请求
     */
    var enabled = false

    /**
     * 设置默认的host
     */
    fun setDefaultHost(host: String?) {
        // Null becomes an empty string, so request then needs an explicit baseUrl; otherwise
        // toHttpUrl rejects the host and the call ends in errorAction.
        this.defaultHost = host ?: ""
    }

    /**
     * 初始化网络
     * @param defaultHost 默认的host
     * @param log 日志输出对象
     * @param clientBuilderAction 定制化网络构造
     * @param errorInterceptor 错误拦截器
     */
    fun initialize(
        defaultHost: String = "",
        log: RequestLogger,
        clientBuilderAction: ((okBuilder: OkHttpClient.Builder) -> OkHttpClient)? = null,
        errorInterceptor: ((response: Any?, successAction: ((data: Any?) -> Unit)?, errorAction: ((code: Int, message: String?) -> Unit)?) -> Boolean)? = null
    ) {
        // Every call replaces all four settings, so passing null here clears a customizer or
        // interceptor set earlier.
        logger = log
        this.defaultHost = defaultHost
        this.clientBuilderAction = clientBuilderAction
        this.errorInterceptor = errorInterceptor
    }

    /**
     * 创建网络请求
     * @param url host
     * @param client 网络对象
     */
    private fun createRetrofit(url: String, client: OkHttpClient): Retrofit =
        buildRetrofit(url.toHttpUrl(), client)

    /**
     * Retrofit's builder throws unless the base URL's path ends in '/'; inside request that
     * surfaces as errorAction(-1, ...).
     */
    private fun buildRetrofit(url: HttpUrl, client: OkHttpClient): Retrofit {
        return Retrofit.Builder()
            .baseUrl(url)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    /**
     * 网络请求
     * @param serviceClazz  请求类
     * @param reqAction  请求双闭包
     * @param successAction  成功回调
     * @param errorAction 失败回调
     * @param timeout 超时时间
     * @param coroutineScope 自定义协程上下文
     * @param interceptor 拦截器
     * @param baseUrl 自定义baseUrl
     */
    fun <T, R> request(
        serviceClazz: Class<T>,
        reqAction: suspend (service: T) -> R,
        successAction: (data: R?) -> Unit = {},
        errorAction: (code: Int, message: String) -> Unit = { _, _ -> },
        timeout: Long? = null,
        coroutineScope: CoroutineScope = MainScope(),
        interceptor: ((response: R?, successAction: ((data: R?) -> Unit)?, errorAction: ((code: Int, message: String) -> Unit)?) -> Boolean)? = null,
        baseUrl: String? = null
    ): Deferred<Any> {
        // Callbacks run in the given scope's context; with the default MainScope that is the main
        // thread.
        return coroutineScope.async {
            if (!enabled){
                logger?.d("ApiRequestManager/network is not enabled!")
                // A disabled request calls neither callback; the Deferred then holds a new Job
                // rather than a response, so results come only through the callbacks.
                return@async Job()
            }
            val result: R
            try {
                // A per-call baseUrl wins over the host from initialize or setDefaultHost.
                val fixBaseUrl = baseUrl ?: defaultHost
                // Client and Retrofit are built anew for each call, with this call's timeout
                // handed to buildClient.
                val retrofitClient = createRetrofit(fixBaseUrl, clientBuilderAction.buildClient(timeout))
                val service = retrofitClient.create(serviceClazz)
                result = reqAction(service)
                // The per-call interceptor wins over the global one, which is cast to this
                // request's types; a true return means the result was handled, so successAction is
                // skipped.
                @Suppress("UNCHECKED_CAST")
                val resultInterceptor = interceptor
                    ?: errorInterceptor as? ((R?, ((R?) -> Unit)?, ((Int, String) -> Unit)?) -> Boolean)
                if (resultInterceptor?.invoke(result, successAction, errorAction) == true) {
                    return@async Job()
                }
                successAction(result)
            } catch (e: Exception) {
                logger?.e("ApiRequestManager/request error! ${e.message}")
                // Failures from URL parsing, the request itself, the interceptor or successAction
                // all reach here with the same code -1.
                errorAction(-1, e.message ?: "unknown error")
            }
        }
    }

    private const val LOG_TAG = "ApiRequestManager"

}
