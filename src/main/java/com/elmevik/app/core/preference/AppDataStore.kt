package com.elmevik.app.core.preference

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * Jetpack DataStore (Preferences) 单例扩展
 *
 * 使用方式（在当前 Context 上）：
 * ```
 * val dataStore = context.appDataStore
 * // 读取
 * dataStore.getString("token").collect { token -> }
 * // 写入
 * dataStore.putString("token", "xxx")
 * ```
 */
val Context.appDataStore: DataStore<Preferences> by preferencesDataStore(name = "app_preferences")
