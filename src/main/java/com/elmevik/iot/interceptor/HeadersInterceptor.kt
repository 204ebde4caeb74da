/*
 * Adds default headers to every outgoing OkHttp request and then passes it on down the chain.
 * Content-Type, Accept and Authorization values already on the request are kept. Missing values
 * fall back to JSON types and to a bearer token read from the context on each call.
 */
package com.elmevik.iot.interceptor

import com.elmevik.iot.IotContext
import okhttp3.Interceptor
import okhttp3.Response

internal class HeadersInterceptor(private val iotContext: IotContext) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {

        val original = chain.request()

        val headerContentType = original.headers["Content-Type"] ?: "application/json"
        val headerAccept = original.headers["Accept"] ?: "application/json"
        var headerAuthorization = original.headers["Authorization"]

        if (headerAuthorization == null) {
            // An empty token is treated as absent, so no Authorization header is sent rather than
            // a bare "Bearer ".
            val accessToken = this.iotContext.accessToken.ifEmpty { null }
            headerAuthorization = if (accessToken != null) "Bearer $accessToken" else null
        }

        val requestBuilder = original.newBuilder()
            .header("Content-Type", headerContentType)
            .header("Accept", headerAccept)
            .header("TENANT-ID", "1")


        if (headerAuthorization != null) {
            requestBuilder.header("Authorization", headerAuthorization)
        }
        val request = requestBuilder.build()

        return chain.proceed(request)
    }

}
