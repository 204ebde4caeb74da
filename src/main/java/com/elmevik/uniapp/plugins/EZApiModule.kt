/*
 * Exposes EZOpenSDK operations to uni-app JS through one action entry: SDK initialisation, storage
 * status, storage formatting and on-device record search. init runs synchronously and reports
 * nothing back. The other three read EZOpenSDK.getInstance() on every call, so they depend on init
 * having run first. Those three go through handleEZSDKEvent, which runs the SDK call on an IO
 * thread and turns its return value or exception into a single callback result. An unrecognised
 * method does nothing and never invokes the callback.
 */
package com.elmevik.uniapp.plugins

import android.app.Application
import android.util.Log

import com.alibaba.fastjson.JSONObject
import com.elmevik.uniapp.plugins.entity.RO
import com.elmevik.uniapp.plugins.ezviz.EZUtil
import com.videogo.openapi.EZConstants
import com.videogo.openapi.EZOpenSDK

import io.dcloud.feature.uniapp.annotation.UniJSMethod
import io.dcloud.feature.uniapp.bridge.UniJSCallback
import io.dcloud.feature.uniapp.common.UniModule

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import org.slf4j.Logger
import org.slf4j.LoggerFactory

class EZApiModule : UniModule() {
    private val logger: Logger = LoggerFactory.getLogger("AuSmart")
    private val logPrefix = "[uni/plugins/ezviz] "
    /**
     * Shared by every handleEZSDKEvent call, so blocking SDK work runs on Dispatchers.IO rather
     * than on the JS bridge thread.
     */
    private val scopeIO = CoroutineScope(Dispatchers.IO)

    @Suppress("unused")
    @UniJSMethod
    fun action(json: JSONObject, callback: UniJSCallback?) {
        // A missing "method" becomes an empty string, matches no constant, and falls through to
        // the silent else branch.
        val method = json.getString("method").orEmpty()
        logger.debug("${logPrefix}action：method={}", method)
        return when (method) {
            // init takes no callback, so JS gets no reply on success or failure.
            METHOD_EZ_INIT -> init(json)
            METHOD_EZ_CARD_LIST -> searchRecordFileFromDevice(json, callback)
            METHOD_EZ_CARD_STATE -> getStorageStatus(json, callback)
            METHOD_EZ_CARD -> formatStorage(json, callback)
            else -> Unit
        }
    }


    private companion object {
        const val METHOD_EZ_CARD_STATE = "scardstate" // 获取存储卡状态
        const val METHOD_EZ_CARD = "scard" // 格式化存储卡
        const val METHOD_EZ_CARD_LIST = "scardlist" // 基于存储卡的云台录像搜索
        const val METHOD_EZ_INIT = "init" //  初始化萤石
    }


    private fun init(json: JSONObject) {
        val appKey = json.getString("appKey").orEmpty()
        val accessToken = json.getString("accessToken").orEmpty()
        val showLog = json.getBoolean("showLog") ?: false
        // A non-null instance counts as already initialised, so every later init call only logs
        // and returns, and any new appKey or token it carries is ignored.
        val isInit = EZOpenSDK.getInstance() != null
        logger.debug(
            "${logPrefix}init：appKey={}，accessToken={}，showLog={}，isInit={}",
            appKey, if (accessToken.isBlank()) "" else "***", showLog, isInit
        )
        if (isInit) return

        EZOpenSDK.showSDKLog(showLog)
        EZOpenSDK.initLib(mUniSDKInstance.context.applicationContext as Application, appKey)
        // A blank token skips both saving and setting it, leaving the SDK initialised without a
        // token.
        if (accessToken.isNotBlank()) {
            EZUtil.saveEZToken(mUniSDKInstance.context.applicationContext, accessToken)
            EZOpenSDK.getInstance().setAccessToken(accessToken)
        }
    }

    private fun getStorageStatus(json: JSONObject, callback: UniJSCallback?) {
        val deviceSerial = json.getString("deviceserial").orEmpty()
        logger.debug("${logPrefix}getStorageStatus：deviceSerial={}", deviceSerial)
        handleEZSDKEvent(callback) {
            it.getStorageStatus(deviceSerial)
        }
    }

    private fun formatStorage(json: JSONObject, callback: UniJSCallback?) {
        val deviceSerial = json.getString("deviceserial").orEmpty()
        // A missing or non-numeric "index" becomes -1 and is passed to formatStorage as is.
        val partitionIndex = json.getString("index")?.toIntOrNull() ?: -1
        logger.debug(
            "${logPrefix}formatStorage：deviceSerial={}, partitionIndex={}",
            deviceSerial, partitionIndex
        )
        handleEZSDKEvent(callback) {
            it.formatStorage(deviceSerial, partitionIndex)
        }
    }

    private fun searchRecordFileFromDevice(json: JSONObject, callback: UniJSCallback?) {
        // These keys are camelCase, while the two storage methods read the lowercase
        // "deviceserial". The JS side must match each spelling.
        val deviceSerial = json.getString("deviceSerial").orEmpty()
        val cameraNo = json.getString("cameraNo")?.toIntOrNull() ?: -1
        val beginTime = json.getString("beginTime").orEmpty()
        val endTime = json.getString("endTime").orEmpty()
        // A missing or non-numeric type becomes 0, which the mapping below turns into
        // EZ_VIDEO_RECORD_TYPE_ALL.
        val videoRecordType = json.getString("videoRecordType")?.toIntOrNull() ?: 0
        logger.debug(
            "${logPrefix}searchRecordFileFromDevice：deviceSerial={}, cameraNo={}, beginTime={}, endTime={}, videoRecordType={}",
            deviceSerial, cameraNo, beginTime, endTime, videoRecordType
        )
        handleEZSDKEvent(callback) {
            // A new formatter is made per call, so concurrent searches on IO threads share no
            // formatter state. Times must use the 14-digit yyyyMMddHHmmss pattern in the default
            // time zone. An unparseable string throws, and handleEZSDKEvent reports that as a
            // failure.
            val sdf = SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault())
            val begin = Calendar.getInstance().apply { time = sdf.parse(beginTime)!! }
            val end = Calendar.getInstance().apply { time = sdf.parse(endTime)!! }


            // 1 maps to CMR and 2 to Event, and any other number, including the default 0, maps to
            // ALL.
            val type = when (videoRecordType) {
                1 -> EZConstants.EZVideoRecordType.EZ_VIDEO_RECORD_TYPE_CMR
                2 -> EZConstants.EZVideoRecordType.EZ_VIDEO_RECORD_TYPE_Event
                else -> EZConstants.EZVideoRecordType.EZ_VIDEO_RECORD_TYPE_ALL
            }

            it.searchRecordFileFromDevice(
                deviceSerial,
                cameraNo,
                begin,
                end,
                type
            )
        }
    }

    /**
     * Returns the launched Job, which action discards. The outcome reaches JS only through
     * jsCallback.
     */
    private fun handleEZSDKEvent(
        jsCallback: UniJSCallback?,
        block: (EZOpenSDK) -> Any?
    ): Job {
        return scopeIO.launch {
            try {
                val instance = EZOpenSDK.getInstance()
                val result = block(instance)
                // A null return is reported as failure code -1 with the text "result is null".
                if (result == null) {
                    logger.debug(logPrefix + "handleEZSDKEvent：" + "result is null")
                    jsCallback?.invoke(RO.failure(-1, "result is null"))
                    return@launch
                }
                // false and blank strings become failures with default arguments. true, non-blank
                // strings, numbers and any other object are wrapped with RO.success. Unit becomes
                // success with null data, and an RO result is forwarded unchanged.
                val resultData = when (result) {
                    is Boolean -> if (result) RO.success(result) else RO.failure()
                    is String -> if (result.isNotBlank()) RO.success(result) else RO.failure()
                    is Int, is Long, is Float -> RO.success(result)
                    is Unit -> RO.success(null)
                    is RO<*> -> result
                    else -> RO.success(result)
                }
                jsCallback?.invoke(resultData)
            } catch (e: Exception) {
                // Any exception, including a parse failure or a null SDK instance, becomes failure
                // code -1 carrying the exception message. The callback fires before the stack
                // trace is logged.
                jsCallback?.invoke(RO.failure(-1, e.message))
                logger.error(logPrefix + "handleEZSDKEvent error：" + Log.getStackTraceString(e))
            }
        }
    }

}
