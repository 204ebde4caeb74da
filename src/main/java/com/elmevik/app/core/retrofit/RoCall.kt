/*
 * Wraps a Retrofit call so that failures come back as ordinary successful responses: a non-2xx
 * status becomes an RO built by RO.failure and any thrown failure an RO built by RO.error. The
 * callback's onFailure is never invoked; other Call members go straight to the delegate.
 */
package com.elmevik.app.core.retrofit

import com.elmevik.app.core.entity.RO
import org.slf4j.Logger
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RoCall(
    private val delegate: Call<Any>,
    val logger: Logger
) : Call<Any> by delegate {

    override fun execute(): Response<Any> = try {
        val resp = delegate.execute()
        if (resp.isSuccessful) {
            resp
        } else {
            // Only the status code and message are carried into the RO.
            Response.success(RO.failure<Any?>(resp.code(), resp.message()))
        }
    } catch (ex: Throwable) {
        logger.warn("网络请求异常: ${ex.message}", ex)
        Response.success(RO.error<Any?>(ex))
    }

    override fun enqueue(callback: Callback<Any>) {
        delegate.enqueue(object : Callback<Any> {

            override fun onResponse(call: Call<Any>, response: Response<Any>) {
                if (response.isSuccessful) {
                    // Passes this@RoCall rather than the delegate so the callback sees the call it
                    // enqueued on.
                    callback.onResponse(this@RoCall, response)
                } else {
                    callback.onResponse(
                        this@RoCall,
                        Response.success(RO.failure<Any?>(response.code(), response.message())))
                }
            }

            override fun onFailure(call: Call<Any>, e: Throwable) {
                logger.warn("网络请求异常: ${e.message}", e)
                // Transport failures are delivered through onResponse as well.
                callback.onResponse(this@RoCall, Response.success(RO.error<Any?>(e)))
            }

        })
    }

}
