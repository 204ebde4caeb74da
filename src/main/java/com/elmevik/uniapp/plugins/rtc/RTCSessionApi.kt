package com.elmevik.uniapp.plugins.rtc

import android.content.Context
import android.view.ViewGroup
import com.alibaba.fastjson.JSONObject
import com.elmevik.uniapp.plugins.entity.RO
import kotlinx.coroutines.flow.Flow

/**
 * Contract for a call session; the suspend operations return their outcome as an RO instead of
 * throwing.
 */
interface RTCSessionApi {

    /**
     * 初始化
     * @param ctx 上下文
     * @param json 初始化参数
     */
    suspend fun init(ctx: Context, json: JSONObject): RO<Boolean>

    /**
     * 接听
     */
    suspend fun accept(json: JSONObject? = null): RO<Boolean>

    /**
     * 监控
     * @param json 监控参数
     */
    suspend fun monitor(json: JSONObject? = null): RO<Boolean>

    /**
     * 挂断
     */
    suspend fun hangup(): RO<Boolean>

    /**
     * The RO carries a String; the path is optional.
     */
    suspend fun snapshot(snapshotPath: String? = null): RO<String>

    /**
     * 静音
     * @param mute 静音状态; true 静音 false 不静音
     */
    suspend fun mute(mute: Boolean): RO<Boolean>

    /**
     * 禁用/启用本地音频
     * @param enable 是否启用
     */
    suspend fun enableLocalAudio(enable: Boolean): RO<Boolean>

    /**
     * 设置本地视频渲染容器
     * @param localViewContainer 本地视频渲染容器
     */
    fun setLocalView(localViewContainer: ViewGroup): RO<Boolean>

    /**
     * 设置远程视频渲染容器
     * @param remoteViewContainer 远程视频渲染容器
     */
    fun setRemoteView(remoteViewContainer: ViewGroup): RO<Boolean>

    /**
     * Session events are delivered as a Flow instead of callbacks.
     */
    fun subscribeEventFlow(): Flow<SessionEvent>

    /**
     * Not suspend, so it can be called from a non-coroutine lifecycle callback.
     */
    fun onDestroy()
}
