package com.elmevik.app.core.retrofit

import java.lang.reflect.Type
import org.slf4j.Logger
import retrofit2.Call
import retrofit2.CallAdapter

/**
 * Adapts Call<RO<…>> so that the call answers an RO instead of failing (see RoCall).
 */
class RoCallAdapter(
    private val roType: Type,
    private val logger: Logger
) : CallAdapter<Any, Call<Any>> {

    override fun responseType(): Type = roType

    override fun adapt(call: Call<Any>): Call<Any> = RoCall(call, logger)
}
