/*
 * Builds an OkHttpClient from a fresh OkHttp builder, with optional timeouts and an optional
 * receiver action.
 */
package client

import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

/**
 * The OkHttpClient of one request: the timeout (seconds) on connect, read and write when given,
 * then the custom builder action if there is one.
 */
fun ((OkHttpClient.Builder) -> OkHttpClient)?.buildClient(timeout: Long?): OkHttpClient {
    val builder = OkHttpClient.Builder()
    // With a timeout of 30, connect, read and write each get 30 seconds; a null timeout leaves
    // OkHttp's defaults.
    if (timeout != null) {
        builder.connectTimeout(timeout, TimeUnit.SECONDS)
            .readTimeout(timeout, TimeUnit.SECONDS)
            .writeTimeout(timeout, TimeUnit.SECONDS)
    }
    // A non-null receiver gets the configured builder and must return the built client itself; a
    // null receiver means the builder is built as it is.
    return this?.invoke(builder) ?: builder.build()
}
