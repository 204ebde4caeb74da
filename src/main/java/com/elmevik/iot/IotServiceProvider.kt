/*
 * Dagger module that builds one singleton Retrofit client for the IoT backend and creates every
 * API interface from it. The client takes its base URL from IotContext and sends requests through
 * a headers interceptor, then a logging interceptor.
 */
package com.elmevik.iot

import com.elmevik.app.core.retrofit.LoggingInterceptor
import com.elmevik.app.core.retrofit.RoCallAdapterFactory
import com.elmevik.iot.annotation.IotRetrofit
import com.elmevik.iot.api.DeviceApi
import com.elmevik.iot.api.OtaApi
import com.elmevik.iot.api.ProductApi
import com.elmevik.iot.api.UserApi
import com.elmevik.iot.interceptor.HeadersInterceptor
import com.google.gson.Gson
import dagger.Module
import dagger.Provides
import javax.inject.Singleton
import okhttp3.OkHttpClient
import org.slf4j.Logger
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@Module
object IotServiceProvider {

    /**
     * Retrofit rejects a base URL that does not end in a slash, so configs.host must keep its
     * trailing one, as the default does.
     */
    @Singleton
    @IotRetrofit
    @Provides
    fun iotRetrofit(
        configs: IotContext,
        logger: Logger,
        gson: Gson
    ): Retrofit {
        val headersInterceptor = HeadersInterceptor(configs)
        val loggingInterceptor = LoggingInterceptor(logger)
        // OkHttp runs application interceptors in the order added, so the logger sees each request
        // after HeadersInterceptor has handled it.
        val okHttpClient: OkHttpClient = OkHttpClient.Builder()
            .addInterceptor(headersInterceptor)
            .addInterceptor(loggingInterceptor)
            .build()
        return Retrofit.Builder()
            .baseUrl(configs.host)
            .client(okHttpClient)
            .addCallAdapterFactory(RoCallAdapterFactory.create(logger))
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()
    }

    @Provides
    @Singleton
    fun userApi(@IotRetrofit retrofit: Retrofit): UserApi {
        // Each API is created once per component and shares the single qualified client.
        return retrofit.create(UserApi::class.java)
    }

    @Provides
    @Singleton
    fun productApi(@IotRetrofit retrofit: Retrofit): ProductApi {
        return retrofit.create(ProductApi::class.java)
    }

    @Provides
    @Singleton
    fun deviceApi(@IotRetrofit retrofit: Retrofit): DeviceApi {
        return retrofit.create(DeviceApi::class.java)
    }

    @Provides
    @Singleton
    fun otaApi(@IotRetrofit retrofit: Retrofit): OtaApi {
        return retrofit.create(OtaApi::class.java)
    }
}
