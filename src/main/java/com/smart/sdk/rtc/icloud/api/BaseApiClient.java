/*
 * Base for HTTP API clients: it stores the base URL and a Gson that serialises only fields marked
 * with @Expose. createService reuses one Retrofit per base URL from RetrofitCache and builds it
 * only when none is cached, so clients sharing a URL share one OkHttp client.
 */
package com.smart.sdk.rtc.icloud.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import com.smart.sdk.rtc.icloud.logging.LoggingInterceptor;
import com.smart.sdk.rtc.icloud.interceptor.RequestInterceptor;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public abstract class BaseApiClient {
    protected final String baseUrl;
    protected final Gson gson;

    public BaseApiClient(String baseUrl) {
        this.baseUrl = baseUrl;
        gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
    }

    /**
     * Interceptors run in the order added, so the logging interceptor sees requests after
     * RequestInterceptor has handled them.
     */
    protected <T> T createService(Class<T> clazz) {
        Retrofit retrofit = RetrofitCache.getInstance().get(baseUrl);
        if (retrofit == null) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(new RequestInterceptor())
                    .addInterceptor(new LoggingInterceptor("RTCSdk")).build();
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
            // Later clients with the same baseUrl reuse this Retrofit, including the Gson
            // converter of whichever client created it.
            RetrofitCache.getInstance().put(baseUrl, retrofit);
        }
        return retrofit.create(clazz);
    }
}
