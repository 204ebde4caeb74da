package com.elmevik.unisdk

import android.content.Context
import android.content.Intent
import io.dcloud.feature.sdk.DCSDKInitConfig
import io.dcloud.feature.sdk.DCUniMPSDK
import io.dcloud.feature.sdk.Interface.IDCUniMPPreInitCallback
import io.dcloud.feature.sdk.Interface.IUniMP
import io.dcloud.feature.sdk.Interface.IUniMPOnCloseCallBack
import io.dcloud.feature.unimp.config.UniMPOpenConfiguration
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import org.json.JSONObject
import org.slf4j.Logger
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class AuMPSDK
{
    companion object
    {
        val instance: AuMPSDK by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { AuMPSDK() }

        /** The bridges call it in this form; the JVM name keeps it apart from instance's getter. */
        @JvmName("obtainInstance")
        fun getInstance(): AuMPSDK = instance
    }

    private var context : Context? = null
    internal var logger: Logger? = null
    internal val mpMap: MutableMap<String, IUniMP> = ConcurrentHashMap()

    val eventFlow: Flow<AuMPEvent> by lazy {
        callbackFlow<AuMPEvent> {
            // 接收UniMP消息
            DCUniMPSDK.getInstance().setOnUniMPEventCallBack { appId, event, data, callback ->
                logger?.debug("[UniMP] onEvent: appId=$appId, event=$event, data=$data")

                // trySend never suspends; if the channel buffer is full the event is dropped. The
                // reply callback is wrapped so it is invoked through invokeAndKeepAlive.
                trySend(AuMPEvent(appId, event, data.toString()) { callback?.invokeAndKeepAlive(it) })
            }
            // Nothing is unregistered on close. Each new collection re-runs this block and sets
            // the SDK event callback again.
            awaitClose {  }
        }
    }

    fun isInitialize() : Boolean {
        return DCUniMPSDK.getInstance().isInitialize
    }

    suspend fun initialize(context: Context, logger: Logger, enableBackground: Boolean = false) : Boolean =
        suspendCoroutine { cont ->
            this.context = context.applicationContext
            this.logger  = logger

            val config = DCSDKInitConfig.Builder()
                .setCapsule(false)
                .setEnableBackground(enableBackground)
                .build()
            DCUniMPSDK.getInstance().initialize(context, config, object : IDCUniMPPreInitCallback {
                override fun onInitFinished(success : Boolean) {
                    logger.debug("[UniMP] onInitFinished: $success")

                    if (success) {
                        DCUniMPSDK.getInstance().setUniMPOnCloseCallBack(object : IUniMPOnCloseCallBack {
                            override fun onClose(appId : String) {
                                logger.debug("[UniMP] onClose: $appId")
                                // Dropping the entry on close makes isRunning, showMP, hideMP and
                                // sendEvent treat the app as absent.
                                mpMap.remove(appId)
                            }
                        })
                    }

                    // suspendCoroutine allows a single resume, so a second onInitFinished call
                    // would throw IllegalStateException.
                    cont.resume(success)
                }
            })
        }

    fun isRunning(appId: String) : Boolean {
        return mpMap[appId]?.isRunning() ?: false
    }

    // path: 要打开的页面路径
    // extraData: 可以传递一些数据
    fun openMP(appId: String, path: String? = null, extraData: JSONObject? = null)
    {
        // An already-tracked app is only brought forward. A new instance opens only when it is
        // untracked or showUniMP returned false, and it replaces the map entry.
        val ret = showMP(appId)
        if (!ret) {
            val oConfig = UniMPOpenConfiguration()
            if (path != null) oConfig.path = path
            if (extraData != null) oConfig.extraData = extraData

            logger?.debug("[UniMP] openMP: appId=$appId, path=$path, extraData=$extraData")
            val uniMP = DCUniMPSDK.getInstance().openUniMP(context, appId, oConfig)
            // A null result from openUniMP throws here, and nothing is stored.
            mpMap[appId] = uniMP!!
        }
    }

    // 关闭小程序
    fun closeMP(appId: String)
    {
        val ret = mpMap[appId]?.closeUniMP()
        logger?.debug("[UniMP] closeMP: appId=$appId, result=$ret")
    }

    // 显示小程序
    fun showMP(appId: String) : Boolean{
        val ret = mpMap[appId]?.showUniMP() ?: false
        logger?.debug("[UniMP] showMP: appId=$appId, result=$ret")
        return ret
    }

    // 隐藏小程序
    fun hideMP(appId: String) : Boolean {
        val ret = mpMap[appId]?.hideUniMP() ?: false
        logger?.debug("[UniMP] hideMP: appId=$appId, result=$ret")
        return ret
    }

    /**
     * 传入原始appId和要跳转的任意intent，在该小程序的任务中启动Activity。
     */
    fun startActivityForUniMPTask(appId: String, intent: Intent) {
        DCUniMPSDK.getInstance().startActivityForUniMPTask(appId, intent)
    }

    fun sendEvent(appId: String, event: String, data: Any? = null) : Boolean {
        // A null payload is sent as an empty string.
        val ret = mpMap[appId]?.sendUniMPEvent(event, data ?: "") ?: false
        logger?.debug("[UniMP] sendEvent: appId=$appId, event=$event, data=$data --> $ret")

        return ret
    }
}
