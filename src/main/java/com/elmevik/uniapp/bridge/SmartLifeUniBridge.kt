/*
 * Connects the phone's login and push events to a uni mini program hosted by AuMPSDK, using the
 * CloudSdk/RTCSdk call services. initTrtc must run first: it logs in and stores the login info
 * that extraData, openIndex and the subscription depend on. Incoming calls come from two paths,
 * push clicks through openCall(event) and the live RTC subscription, and both end in opening or
 * signalling the mini program. Two atomic flags keep init and subscription to at most once each
 * until logout resets them.
 */
package com.elmevik.uniapp.bridge

import android.content.Context
import android.net.Uri

import elmevik.uniplugin.trtc.CloudSdk
import elmevik.uniplugin.trtc.entity.AuDeviceInfo
import elmevik.uniplugin.trtc.entity.LoginInfoDTO

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.serializer.SerializerFeature
import com.elmevik.iot.repository.UserRepository
import com.elmevik.push.PushClickEvent
import com.elmevik.unisdk.AuMPSDK
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.smart.sdk.rtc.Config
import com.smart.sdk.rtc.RTCSdk
import com.smart.sdk.rtc.iotrtc.entity.CallMessage

import io.reactivex.disposables.Disposable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.atomic.AtomicBoolean

import org.json.JSONObject
import org.slf4j.Logger

class SmartLifeUniBridge(
    private val context: Context,
    private val userRepository: UserRepository,
    private val gson: Gson,
    private val logger: Logger
) {

    private val appId = "__UNI__APP_ID_PLACEHOLDER"
    private var loginInfoDTO: LoginInfoDTO? = null

    /**
     * Set before login is attempted, so a failed login is not retried until logout clears it.
     */
    private val isInit = AtomicBoolean(false)
    /**
     * Guards subscribeTRTC, which is reached from both initTrtc and openIndex, so only one live
     * subscription exists.
     */
    private val isSubscribeTRTC = AtomicBoolean(false)
    private var subscribeJob: Disposable? = null

    fun initTrtc() {
        if (isInit.compareAndSet(false, true)) {
            val env = "stable"
            logger.info("[uni/trtc] init: env=$env")
            CloudSdk.init(Config.Builder(context).setEnv(env).build())

            val accessToken = userRepository.getAccessToken()
            try {
                // blockingGet runs the login on the caller's thread and rethrows any login error
                // into the catch below.
                loginInfoDTO = CloudSdk.iotAuth().login(accessToken).blockingGet()
                logger.info("[uni/trtc] login success")
                CloudSdk.registerBroadcastReceiver(context)
                // Subscribes only when the login's user info reports isTrtc as "1"; otherwise
                // openIndex checks the flag again later.
                if (loginInfoDTO?.userInfo?.isTrtc == "1") subscribeTRTC()
            } catch (e: Exception) {
                logger.warn("[uni/trtc] login error: ${e.message}")
            }
        }
    }

    /**
     * Disposes the stream and clears both flags, so the next initTrtc logs in again and
     * resubscribes.
     */
    fun logout() {
        subscribeJob?.dispose()
        CloudSdk.iotAuth().logout()
        AuMPSDK.getInstance().closeMP(appId)
        isInit.set(false)
        isSubscribeTRTC.set(false)
    }

    /**
     * Launch extras for the mini program; target selects its landing page, e.g. "h-dock-home" from
     * openIndex or "h-call-rtc" for an incoming call.
     */
    private fun extraData(target: String) = JSONObject().apply {
        put("loginInfo", gson.toJson(loginInfoDTO))
        put("target", target)
        put("env", "stable")
        put("tenantId", "1")
        put("isHome", true)
        put("androidTrtcSdkInfo", JSON.toJSONString(CloudSdk.iotAuth().sdkInfo))
    }

    fun openIndex() {
        val extra = extraData("h-dock-home")
        AuMPSDK.getInstance().openMP(appId, null, extra)
        // Covers a login that did not enable the call flag: the user-center info is fetched again
        // and the subscription starts if isTrtc is now "1".
        if (!isSubscribeTRTC.get()) {
            loginInfoDTO?.userInfo?.apply {
                CloudSdk.iotAuth().requestUserCenterInfo(userId.toString())
                    ?.subscribeOn(Schedulers.io())
                    ?.subscribe({ response ->
                        if (response.data?.isTrtc == "1") subscribeTRTC()
                    }) { e ->
                        logger.warn("[uni/trtc] requestUserCenterInfo error!", e)
                    }
            }
        }
    }

    fun openCall(event: PushClickEvent) {
        val json = gson.fromJson(event.payload, JsonObject::class.java)
        // Ends quietly when the payload has no "content" field or that field is not a JSON object.
        val content = json.get("content")?.let { if (it.isJsonObject) it.asJsonObject else null } ?: return
        val deviceName = content.get("deviceName").asString

        // Only the "device" mark is handled; any other mark is only logged.
        when (content.get("mark").asString) {
            "device" -> {
                val productId = content.get("productId").asString
                val sn = content.get("sn").asString
                // Device data is fetched on an IO thread and delivered on the main thread before
                // it is passed to the private openCall.
                val single = CloudSdk.iotAuth().getDeviceData(productId, sn, deviceName)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                single.subscribe({ dto ->
                    if (dto.isSuccessful) openCall(dto.data)
                    else logger.warn("[uni/trtc] getDeviceData error: code=${dto.code}, msg=${dto.msg}")
                }) { e ->
                    logger.warn("[uni/trtc] getDeviceData error!", e)
                }
            }
            else -> logger.warn("[uni/trtc] unknown push event: ${event.payload}")
        }
    }

    private fun openCall(callMessage: CallMessage) {
        val jsonString = JSON.toJSONString(AuDeviceInfo(callMessage), SerializerFeature.IgnoreErrorGetter)
        // A running mini program gets the call as an event; otherwise it is started at the index
        // page with the call JSON URI-encoded in the data query parameter.
        if (AuMPSDK.getInstance().isRunning(appId)) {
            AuMPSDK.getInstance().sendEvent(appId, UniEvent.TRTC_CALL_IN, jsonString)
        } else {
            val path = "${UniPages.INDEX}?data=${Uri.encode(jsonString)}"
            AuMPSDK.getInstance().openMP(appId, path, extraData("h-call-rtc"))
        }
    }

    private fun subscribeTRTC() {
        if (isSubscribeTRTC.compareAndSet(false, true)) {
            logger.info("[uni/trtc] subscribe")
            subscribeJob = RTCSdk.iotRTC().subscribe()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ message ->
                    val json = JSONObject(JSON.toJSONString(AuDeviceInfo(message)))
                    logger.info("[uni/trtc] receive: $json")
                    when {
                        // Messages with no callPicture are call events; any message carrying a
                        // picture is forwarded as a snapshot.
                        message.data.callPicture.isNullOrEmpty() -> {
                            // status 1: an incoming call
                            if (message.callStatus == 1) {
                                // For a new call the mini program is brought forward or launched,
                                // and TRTC_CALL_IN is sent afterwards in both cases.
                                if (AuMPSDK.getInstance().isRunning(appId)) AuMPSDK.getInstance().showMP(appId)
                                else openCall(message)
                                AuMPSDK.getInstance().sendEvent(appId, UniEvent.TRTC_CALL_IN, json)
                            } else AuMPSDK.getInstance().sendEvent(appId, UniEvent.TRTC_CALL_STATE, json)
                        }
                        else -> AuMPSDK.getInstance().sendEvent(appId, UniEvent.TRTC_SNAPSHOT, json)
                    }
                }) { e ->
                    logger.warn("[uni/trtc] subscribe error!", e)
                }
        }
    }
}
