/*
 * Hosts an RTC video view inside a FrameLayout as a uni-app native component, and routes JS
 * "action" calls to a session object chosen by the "brand" property. The JS side must call "init"
 * first, which builds the session and, on success, starts collecting session events that reach JS
 * as "onrecv" events on the main thread. Every other action runs on the shared IO scope, calls the
 * session and answers through the callback with an RO result, or with a failure of code -1 when no
 * session exists. destroy releases the session and cancels the scope, which also ends event
 * collection.
 */
package com.elmevik.uniapp.plugins

import android.content.Context
import android.os.Looper
import android.view.ViewGroup
import android.widget.FrameLayout

import com.alibaba.fastjson.JSONObject
import com.elmevik.uniapp.plugins.entity.RO
import com.elmevik.uniapp.plugins.rtc.RTCSessionApi
import com.elmevik.uniapp.plugins.rtc.SessionEvent
import com.elmevik.uniapp.plugins.rtc.impl.EZRTCSessionImpl
import com.elmevik.uniapp.plugins.rtc.util.EventCodeConst

import io.dcloud.feature.uniapp.UniSDKInstance
import io.dcloud.feature.uniapp.annotation.UniJSMethod
import io.dcloud.feature.uniapp.bridge.UniJSCallback
import io.dcloud.feature.uniapp.ui.action.AbsComponentData
import io.dcloud.feature.uniapp.ui.component.AbsVContainer
import io.dcloud.feature.uniapp.ui.component.UniComponent
import io.dcloud.feature.uniapp.ui.component.UniComponentProp

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.slf4j.Logger
import org.slf4j.LoggerFactory

class RTCVideoUiComponent(uniSDKInstance: UniSDKInstance, absVContainer: AbsVContainer<ViewGroup?>, absComponentData: AbsComponentData<FrameLayout?>) :
    UniComponent<FrameLayout?>(uniSDKInstance, absVContainer, absComponentData) {
    // RTCSession 扩展API
    var rtcSessionApi: RTCSessionApi? = null

    // IO协程
    private val scopeIO = CoroutineScope(Dispatchers.IO)

    // 打印日志
    private val logger: Logger = LoggerFactory.getLogger("AuSmart")

    // 日志前缀
    private val logPrefix = "[uni/plugins/rtc-video] "

    // RTC品牌
    private var brand: String? = null

    // ************************************* 覆写方法 *************************************

    override fun initComponentHostView(context: Context): FrameLayout {
        logger.info("${logPrefix}initComponentHostView")
        return FrameLayout(context)
    }

    /**
     * brand is read only inside init, so changing it after init has no effect until init runs
     * again.
     */
    @UniComponentProp(name = "brand")
    fun setBrand(brandStr: String) {
        logger.info("${logPrefix}setBrand: $brandStr")
        brand = brandStr
    }

    @UniJSMethod
    fun action(json: JSONObject, callback: UniJSCallback?) {
        // A missing "method" becomes "", which falls into the empty else branch like any unknown
        // name, so the callback is never invoked for it.
        val method = json.getString("method") ?: ""
        logger.debug("${logPrefix}action：method={}", method)
        when (method) {
            "capture" -> capture(callback)
            "exitroom" -> exitRoom(json, callback)
            "sound" -> enableLocalAudio(json, callback)
            "enterroom" -> enterRoom(json, callback)
            "init" -> init(json, callback)
            "talk" -> accept(json, callback)
            else -> {}
        }
    }

    override fun destroy() {
        super.destroy()
        logger.info("${logPrefix}destroy")
        // Cancelling the scope after onDestroy means coroutines still waiting on the session may
        // never deliver their callbacks.
        rtcSessionApi?.onDestroy()
        scopeIO.cancel()
    }

    // ************************************* UniApp 扩展方法（异步） *************************************

    // 初始化
    private fun init(json: JSONObject, callback: UniJSCallback?) {
        val userId = json.getString("userId") ?: ""
        val roomId = json.getString("roomId") ?: ""
        val token = json.getString("token") ?: ""
        // When absent, fps and resolution default to -1 and rotation defaults to 0. These locals
        // are only logged; the session's init receives the whole json.
        val fps = json.getInteger("fps") ?: -1
        val resolution = json.getInteger("resolution") ?: -1
        val rotation = json.getInteger("rotation") ?: 0

        // 日志中不输出token明文
        logger.debug(
            "${logPrefix}init：userId={}, roomId={}, token={}, fps={}, resolution={}, rotation={}",
            userId, roomId, if (token.isEmpty()) "" else "***", fps, resolution, rotation
        )

        // Only brand "ysertc" yields a session. Any other or unset brand leaves rtcSessionApi
        // null, and every later action then reports "brand not support". A previous session is
        // released first.
        rtcSessionApi?.onDestroy()
        rtcSessionApi = when {
            brand == "ysertc" -> EZRTCSessionImpl(logger, scopeIO)
            else -> null
        }

        if (rtcSessionApi == null) {
            logger.error("${logPrefix}init：$brand brand not support")
            callback?.invoke(RO.failure(-1, "$brand brand not support"))
            return
        }

        // subscribeEventFlow starts only after a successful result, so no session events are
        // forwarded before init succeeds.
        scopeIO.launch {
            // rtcSessionApi is a var, so it is read again inside the coroutine, with the same
            // failure as a fallback if it has become null.
            val result =
                rtcSessionApi?.init(context, json) ?: RO.failure(-1, "$brand brand not support")

            if (result.success) subscribeEventFlow()

            callback?.invoke(result)
        }
    }

    // 进房连接推流
    private fun enterRoom(json: JSONObject, callback: UniJSCallback?) {
        scopeIO.launch {
            if (rtcSessionApi == null) {
                callback?.invoke(
                    RO.failure(
                        -1,
                        "$brand brand not support"
                    )
                )
                return@launch
            }
            // setRemoteView touches the host view and so is switched to the main thread. monitor
            // then runs back on the IO dispatcher once withContext returns. The earlier null check
            // and these two !! reads each read the field separately.
            withContext(Dispatchers.Main) { rtcSessionApi!!.setRemoteView(hostView as ViewGroup) }
            callback?.invoke(rtcSessionApi!!.monitor(json))
        }
    }

    // 应答
    private fun accept(json: JSONObject, callback: UniJSCallback?) {
        scopeIO.launch {
            callback?.invoke(
                rtcSessionApi?.accept(json)
                    ?: RO.failure(-1, "$brand brand not support")
            )
        }
    }

    // 退房
    private fun exitRoom(json: JSONObject, callback: UniJSCallback?) {
        scopeIO.launch {
            val result =
                rtcSessionApi?.hangup() ?: RO.failure(-1, "$brand brand not support")
            callback?.invoke(result)
        }
    }

    // 抓图
    private fun capture(callback: UniJSCallback?) {
        scopeIO.launch {
            val result =
                rtcSessionApi?.snapshot("") ?: RO.failure(-1, "$brand brand not support")
            callback?.invoke(result)
        }
    }

    // 开启/禁用本地音频采集
    private fun enableLocalAudio(json: JSONObject, callback: UniJSCallback?) {
        scopeIO.launch {
            val param = json.getString("param") ?: "0"
            // Only the exact string "1" enables capture. A missing param defaults to "0", so an
            // absent value or any other string disables it.
            val enable = param == "1"
            logger.info("${logPrefix}enableLocalVideo：enable=${enable}")
            val result = rtcSessionApi?.enableLocalAudio(enable) ?: RO.failure(-1, "$brand brand not support")
            callback?.invoke(result)
        }
    }

    // 静音（param为"0"时静音）
    private fun mute(json: JSONObject, callback: UniJSCallback?) {
        scopeIO.launch {
            val param = json.getString("param") ?: "0"
            // The mapping is the inverse of enableLocalAudio: "0" or a missing param gives mute =
            // true, and "1" or any other string gives mute = false.
            val mute = param == "0"
            logger.info("${logPrefix}mute：mute=${mute}")
            val result = rtcSessionApi?.mute(mute) ?: RO.failure(-1, "$brand brand not support")
            callback?.invoke(result)
        }
    }

    // ************************************* UniApp 事件扩展 *************************************

    /**
     * 订阅Session事件
     */
    private fun subscribeEventFlow() {
        scopeIO.launch {
            // collect suspends for as long as the flow runs, so this coroutine stays alive until
            // the flow completes or destroy cancels scopeIO. Event types not matched below are
            // dropped.
            rtcSessionApi?.subscribeEventFlow()?.collect { event ->
                when (event) {
                    is SessionEvent.OnEnterRoomSuccess -> {
                        // Room-level events carry only a code, while the remote-user events below
                        // also carry the userId.
                        sendEvent(mapOf("code" to EventCodeConst.ENTER_ROOM))
                    }
                    is SessionEvent.OnExitRoom -> {
                        sendEvent(mapOf("code" to EventCodeConst.EXIT_ROOM))
                    }
                    is SessionEvent.OnRemoteUserEnterRoom -> {
                        sendEvent(
                            mapOf(
                                "code" to EventCodeConst.REMOTE_ENTER_ROOM,
                                "userId" to event.userId
                            )
                        )
                    }
                    is SessionEvent.OnHangup -> {
                        // A hangup is reported to JS with the REMOTE_EXIT_ROOM code.
                        sendEvent(
                            mapOf(
                                "code" to EventCodeConst.REMOTE_EXIT_ROOM,
                                "userId" to event.userId
                            )
                        )
                    }
                    is SessionEvent.OnRemoteVideoStatus -> {
                        sendEvent(
                            mapOf(
                                "code" to if (event.isOpen) EventCodeConst.REMOTE_OPEN_VIDEO else EventCodeConst.REMOTE_CLOSE_VIDEO,
                                "userId" to event.userId
                            )
                        )
                    }
                    is SessionEvent.OnRemoteAudioStatus -> {
                        sendEvent(
                            mapOf(
                                "code" to if (event.isOpen) EventCodeConst.REMOTE_OPEN_AUDIO else EventCodeConst.REMOTE_CLOSE_AUDIO,
                                "userId" to event.userId
                            )
                        )
                    }
                    else -> {}
                }
            }
        }
    }

    // 发送事件（在主线程发送事件）
    fun sendEvent(param: Map<String, Any?>) {
        // On the main thread the event fires at once. From any other thread it is posted to Main
        // through scopeIO, so events posted after destroy cancels the scope are dropped. The
        // payload is wrapped under "detail", for example {"detail": {"code": REMOTE_ENTER_ROOM,
        // "userId": "u1"}}.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            val eventName = "onrecv"
            val detail = mapOf<String, Any?>("detail" to param)
            fireEvent(eventName, detail)
        } else {
            scopeIO.launch(Dispatchers.Main) {
                val eventName = "onrecv"
                val detail = mapOf<String, Any?>("detail" to param)
                fireEvent(eventName, detail)
            }
        }
    }
}
