package com.elmevik.iot.repository

import com.elmevik.app.core.entity.RO
import com.elmevik.entity.constant.OtaType
import com.elmevik.entity.vo.OtaGetLatestVO

/**
 * Every call defaults type to 1, so a caller using another type must pass it to the reads as well
 * as the writes.
 */
interface OtaRepository {

    /**
     * 获取app升级信息
     *
     * @param type 升级app类型
     */
    suspend fun getLatest(type: Int = OtaType.ANDROID): RO<OtaGetLatestVO>

    /**
     * 记录该版本忽略
     *
     * @param type 升级app类型
     */
    suspend fun ignore(version: String, type: Int = OtaType.ANDROID)

    /**
     * 查询该版本是否已忽略
     *
     * @param type 升级app类型
     */
    suspend fun isIgnore(version: String, type: Int = OtaType.ANDROID): Boolean

    /**
     * 获取上次通知时间
     *
     * @param type 升级app类型
     */
    suspend fun getLastTime(version: String, type: Int = OtaType.ANDROID): Long

    /**
     * 记录该版本上次通知时间
     *
     * @param type 升级app类型
     * @param time 时间戳
     */
    suspend fun setLastTime(version: String, type: Int = OtaType.ANDROID, time: Long = System.currentTimeMillis())
}
