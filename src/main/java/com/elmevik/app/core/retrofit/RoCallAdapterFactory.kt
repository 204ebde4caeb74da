/*
 * Lets Retrofit adapt service methods returning a Call whose type argument is RO, building a
 * RoCallAdapter with the factory's logger; any other return type yields null so Retrofit tries the
 * next factory.
 */
package com.elmevik.app.core.retrofit

import com.elmevik.app.core.entity.RO
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Retrofit

/**
 * 实现自定义响应结果Call适配器工厂
 */
class RoCallAdapterFactory private constructor(private val logger: Logger) : CallAdapter.Factory() {

    companion object {
        @JvmStatic
        fun create(logger: Logger = LoggerFactory.getLogger("OkHttp")): RoCallAdapterFactory {
            return RoCallAdapterFactory(logger)
        }
    }

    override fun get(returnType: Type, annotations: Array<out Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        // 获取响应结果类型
        val roType = if (getRawType(returnType) != Call::class.java) {
            return null
        } else {
            if (returnType !is ParameterizedType) {
                // A raw Call has no type argument to inspect, so this throws
                // IllegalStateException.
                error("Call return type must be parameterized as Call<Foo>")
            }
            // For a wildcard such as Call<? extends RO<X>> this yields RO<X>, so wildcard
            // declarations are accepted.
            val t = getParameterUpperBound(0, returnType)
            if (getRawType(t) != RO::class.java) {
                return null
            }
            t
        }
        return RoCallAdapter(roType, logger)
    }

}
