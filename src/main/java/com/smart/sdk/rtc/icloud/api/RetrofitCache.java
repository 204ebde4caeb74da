/*
 * Holds one process-wide map from base URL to Retrofit instance. get returns null until put has
 * stored an instance for that exact URL string, and a later put for the same URL replaces the
 * earlier one.
 */
package com.smart.sdk.rtc.icloud.api;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import retrofit2.Retrofit;

/**
 * One Retrofit per base URL, shared by the API clients.
 */
class RetrofitCache {
    private static final RetrofitCache INSTANCE = new RetrofitCache();
    private final Map<String, Retrofit> cache = new ConcurrentHashMap<>();

    static RetrofitCache getInstance() {
        return INSTANCE;
    }

    Retrofit get(String baseUrl) {
        return cache.get(baseUrl);
    }

    void put(String baseUrl, Retrofit retrofit) {
        cache.put(baseUrl, retrofit);
    }
}
