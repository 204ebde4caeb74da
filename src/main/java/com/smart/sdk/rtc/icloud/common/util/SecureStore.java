/*
 * Reads and writes string values in one private SharedPreferences file, and load returns null for
 * an absent key. save uses apply, so the disk write happens asynchronously, while later loads in
 * the same process see the new value at once.
 */
package com.smart.sdk.rtc.icloud.common.util;

import android.content.Context;

/**
 * App-private key-value store (private SharedPreferences) for the SDK's encoded tokens.
 */
public final class SecureStore {
    private static final String PREFS_NAME = "icloud_secure_store";

    private SecureStore() {
    }

    public static String load(Context context, String key) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, null);
    }

    public static void save(Context context, String key, String value) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
