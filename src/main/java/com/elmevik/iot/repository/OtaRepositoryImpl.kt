/*
 * Fetches the newest OTA release for a type and returns it only when it should be offered, keeping
 * per-version state in a preferences DataStore. getLatest drops the release when it is not newer
 * than the installed app, was ignored, or was last shown too recently for its frequency. One key
 * per type and version holds either the last shown time or Long.MAX_VALUE as the ignore mark.
 */
package com.elmevik.iot.repository

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore
import com.elmevik.app.core.entity.RO
import com.elmevik.app.core.preference.getLong
import com.elmevik.app.core.preference.putLong
import com.elmevik.app.core.util.versionName
import com.elmevik.entity.ao.OtaGetLatestAO
import com.elmevik.entity.constant.OtaFrequency
import com.elmevik.entity.vo.OtaGetLatestVO
import com.elmevik.iot.api.OtaApi
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.Calendar
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

// One in the app, as its DataStore must be one per file.
@Singleton
class OtaRepositoryImpl @Inject constructor(
    @ApplicationContext
    private val context: Context,
    private val otaApi: OtaApi
) : OtaRepository {

    private val Context.otaDataStore: DataStore<Preferences> by preferencesDataStore(name = "ota_preferences")

    private val dataStore by lazy {
        context.otaDataStore
    }

    /**
     * Each filtered case keeps the server code and message but sets data to null.
     */
    override suspend fun getLatest(type: Int): RO<OtaGetLatestVO> {
        val ro = otaApi.getLatest(OtaGetLatestAO(type))
        val vo = ro.data ?: return RO(ro.code, ro.msg, data = null)
        if (isLatest(context, vo.versionCode)) return RO(ro.code, ro.msg, data = null)
        // Ignore is checked before frequency, because an ignored key holds Long.MAX_VALUE, which
        // getLastTime would otherwise return as a time.
        if (isIgnore(vo.versionCode, vo.type)) return RO(ro.code, ro.msg, data = null)
        val show = when (vo.frequency) {
            OtaFrequency.DAY -> afterDay(getLastTime(vo.versionCode, vo.type), 1)
            OtaFrequency.THIRD_DAY -> afterDay(getLastTime(vo.versionCode, vo.type), 3)
            else -> true
        }
        return RO(
            ro.code,
            ro.msg,
            data = if (show) vo else null
        )
    }

    override suspend fun ignore(version: String, type: Int) {
        // This shares its key with setLastTime, so a later setLastTime for the same version clears
        // the ignore mark.
        dataStore.putLong("${type}_${version}", Long.MAX_VALUE)
    }

    override suspend fun isIgnore(version: String, type: Int): Boolean {
        return dataStore.getLong("${type}_$version")
            .map { it ?: 0 }
            .map { it == Long.MAX_VALUE }
            .first()
    }

    override suspend fun setLastTime(version: String, type: Int, time: Long) {
        dataStore.putLong("${type}_$version", time)
    }

    /**
     * A key never written reads as 0 (the epoch), so afterDay returns true and the release is
     * shown.
     */
    override suspend fun getLastTime(version: String, type: Int): Long {
        return dataStore.getLong("${type}_$version")
            .map { it ?: 0 }
            .first()
    }

    /**
     * True once today's midnight is past the end of the day that is days-1 after time. For
     * example, shown on day D with days = 3 gives D+2 23:59:59, so it returns true from D+3.
     */
    private fun afterDay(time: Long, days: Int): Boolean {
        val cal = Calendar.getInstance().apply {
            timeInMillis = System.currentTimeMillis()
            set(Calendar.SECOND, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.HOUR_OF_DAY, 0)
        }
        val otaCal = Calendar.getInstance().apply {
            timeInMillis = time
            add(Calendar.DAY_OF_YEAR, days - 1)
            set(Calendar.SECOND, 59)
            set(Calendar.MINUTE, 59)
            set(Calendar.HOUR_OF_DAY, 23)
        }

        return cal.after(otaCal)
    }

    private fun isLatest(context: Context, latestVersion: String): Boolean {
        // Text from the first '-' or '(' is dropped; a part that is not a number throws
        // NumberFormatException.
        val old = context.versionName().substringBefore('-').substringBefore('(').split('.')
        val latest = latestVersion.substringBefore('-').substringBefore('(').split('.')

        // a missing part counts as 0: "1.7" is "1.7.0"
        for (index in 0 until maxOf(old.size, latest.size)) {
            val s = old.getOrElse(index) { "0" }.toInt()
            val l = latest.getOrElse(index) { "0" }.toInt()
            // For example, "1.10" against "1.9" gives 10 > 9, so the app counts as latest. Equal
            // versions also count as latest.
            if (s != l) return s > l
        }
        return true
    }

}
