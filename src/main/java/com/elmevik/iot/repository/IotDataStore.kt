/*
 * Caches the EZ access token and its expiry time in a Preferences DataStore named iot_preferences,
 * held by one app-wide singleton. getEZToken reads the current snapshot and returns a token only
 * while it has not expired. saveEZToken writes through the older saveEZToken extension first and
 * then to the DataStore.
 */
package com.elmevik.iot.repository

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.elmevik.entity.vo.EZTokenVO
import com.elmevik.iot.util.saveEZToken
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.map

/**
 * The preferencesDataStore delegate keeps one DataStore per process for this name. Opening a
 * second one on the same file fails at runtime.
 */
private val Context.iotDataStore: DataStore<Preferences> by preferencesDataStore(name = "iot_preferences")

@Singleton
class IotDataStore @Inject constructor(@ApplicationContext private val context: Context) {

    private fun getIotDataStore(): DataStore<Preferences> = context.iotDataStore

    companion object {
        /** 萤石token */
        const val EZVIZ_ACCESSTOKEN = "key.ez.access_token"

        /** 萤石token过期时间 */
        const val EZVIZ_EXPIRETIME = "key.ez.expire_time"

    }

    suspend fun getEZToken(): EZTokenVO? {
        val tokenKey = stringPreferencesKey(EZVIZ_ACCESSTOKEN)
        val expireTimeKey = longPreferencesKey(EZVIZ_EXPIRETIME)
        // firstOrNull reads only the current snapshot rather than observing later changes.
        return getIotDataStore().data.map { preferences ->
            val token = preferences[tokenKey]
            val expireTime = preferences[expireTimeKey]
            // If either key is missing the result is null, so an entry with only one of the two
            // keys counts as no token.
            if (token != null && expireTime != null) {
                // 判断token是否未过期
                if (System.currentTimeMillis() <= expireTime) {
                    EZTokenVO(token, expireTime)
                } else {
                    null
                }
            } else {
                null
            }
        }.firstOrNull()
    }

    suspend fun saveEZToken(ezTokenVO: EZTokenVO) {
        /** 同时通过原有方式保存token */
        context.saveEZToken(ezTokenVO.accessToken)

        val tokenKey = stringPreferencesKey(EZVIZ_ACCESSTOKEN)
        val expireTimeKey = longPreferencesKey(EZVIZ_EXPIRETIME)
        // Both keys are written in one edit transaction, so a reader never sees a new token paired
        // with an old expiry.
        getIotDataStore().edit { pref ->
            pref[tokenKey] = ezTokenVO.accessToken
            pref[expireTimeKey] = ezTokenVO.expireTime
        }
    }

}
