/*
 * Wraps a Preferences DataStore with typed get, put and remove helpers for String, Boolean and
 * Long values, each addressed by a plain key name. Reads return flows that emit null for absent
 * keys, while writes and removals suspend inside a single edit call.
 */
package com.elmevik.app.core.preference

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * DataStore[String] 读取
 */
fun DataStore<Preferences>.getString(key: String): Flow<String?> {
    // Keys compare by name only, so using one name with two value types makes them share one slot.
    val stringKey = stringPreferencesKey(key)
    // Emits again after every store change, even to other keys, so the same value can repeat.
    return data.map { prefs -> prefs[stringKey] }
}

/**
 * DataStore[String] 写入
 */
suspend fun DataStore<Preferences>.putString(key: String, value: String) {
    // edit runs as one atomic read-modify-write and returns only after the new value is persisted.
    edit { prefs -> prefs[stringPreferencesKey(key)] = value }
}

/**
 * DataStore[String] 删除
 */
suspend fun DataStore<Preferences>.removeString(key: String) {
    // Removing a key that is not stored changes nothing in the stored preferences.
    edit { prefs -> prefs.remove(stringPreferencesKey(key)) }
}

/**
 * DataStore[Boolean] 读取
 */
fun DataStore<Preferences>.getBoolean(key: String): Flow<Boolean?> {
    val boolKey = booleanPreferencesKey(key)
    return data.map { prefs -> prefs[boolKey] }
}

/**
 * DataStore[Boolean] 写入
 */
suspend fun DataStore<Preferences>.putBoolean(key: String, value: Boolean) {
    edit { prefs -> prefs[booleanPreferencesKey(key)] = value }
}

/**
 * DataStore[Boolean] 删除
 */
suspend fun DataStore<Preferences>.removeBoolean(key: String) {
    edit { prefs -> prefs.remove(booleanPreferencesKey(key)) }
}

/**
 * DataStore[Long] 读取
 */
fun DataStore<Preferences>.getLong(key: String): Flow<Long?> {
    val longKey = longPreferencesKey(key)
    return data.map { prefs -> prefs[longKey] }
}

/**
 * DataStore[Long] 写入
 */
suspend fun DataStore<Preferences>.putLong(key: String, value: Long) {
    edit { prefs -> prefs[longPreferencesKey(key)] = value }
}

/**
 * DataStore[Long] 删除
 */
suspend fun DataStore<Preferences>.removeLong(key: String) {
    edit { prefs -> prefs.remove(longPreferencesKey(key)) }
}
