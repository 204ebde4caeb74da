/*
 * Connects the app to one uni mini program through AuMPSDK: it opens, shows or closes it, sends it
 * events, and answers its requests. Each request handler takes an AuMPEvent, parses its optional
 * JSON data, acts, and then invokes the event's callback. getToken replies with a JSON string and
 * the other handlers reply with Unit. UserRepository supplies login state, and DeviceRepository
 * supplies the EZ token that EZActivator logs in with.
 */
package com.elmevik.uniapp.bridge

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.elmevik.activator.EZActivator
import com.elmevik.app.core.util.retry
import com.elmevik.entity.event.DeviceAddEvent
import com.elmevik.entity.vo.getUserId
import com.elmevik.iot.repository.DeviceRepository
import com.elmevik.iot.repository.UserRepository
import com.elmevik.push.PushClickEvent
import com.elmevik.unisdk.AuMPEvent
import com.elmevik.unisdk.AuMPSDK
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.json.JSONObject
import org.slf4j.Logger

class HomeUniBridge(
    private val context: Context,
    private val userRepository: UserRepository,
    private val deviceRepository: DeviceRepository,
    private val ezActivator: EZActivator,
    private val gson: Gson,
    private val logger: Logger,
) {

    /**
     * Identifies the mini program that every SDK call in this class targets.
     */
    private val appId = "__UNI__XXXXXXX"

    fun openIndex() {
        // userId and token go into the query string as they are, with no URL encoding.
        val url = "${UniPages.INDEX}?userId=${userRepository.getUserId()}&token=${userRepository.getAccessToken()}"
        AuMPSDK.getInstance().openMP(appId, url, JSONObject().apply {
            put("env", "stable")
        })
    }

    fun switchTab(tab: Int = 0) {
        val data = JsonObject().apply {
            addProperty("tab", tab)
        }
        // The mini program is brought to the front first, then gets SWITCH_TAB with {"tab": tab}.
        AuMPSDK.getInstance().showMP(appId)
        AuMPSDK.getInstance().sendEvent(appId, UniEvent.SWITCH_TAB, data)
    }

    fun onDeviceAdd(event: DeviceAddEvent) {
        AuMPSDK.getInstance().openMP(appId)
        // Success takes precedence over search; if neither flag is set, the mini program is opened
        // but receives no event.
        if (event.isSuccess) {
            AuMPSDK.getInstance().sendEvent(appId, UniEvent.DEVICE_LIST)
        } else if (event.isSearch) {
            AuMPSDK.getInstance().sendEvent(appId, UniEvent.SCAN)
        }
    }

    suspend fun onPushClick(event: PushClickEvent) {
        // Sent through retry instead of a single call, with the payload passed on as received.
        retry(300L, 30) {
            AuMPSDK.getInstance().sendEvent(appId, UniEvent.PUSH, event.payload)
        }
    }

    fun gotoAddDevice(event: AuMPEvent) {
        // Gson throws on malformed data, while well-formed data that is not an object yields null,
        // so no extras are added.
        val json = event.data?.let { JsonParser.parseString(it) as? JsonObject }
        Intent("mili.intent.action.DEVICE_ADD").run {
            json?.get(Option.homeId)?.asString?.let {
                putExtra("mili.intent.extra.HOME_ID", it)
            }
            json?.get(Option.gatewayId)?.asString?.let {
                putExtra("mili.intent.extra.GATEWAY_ID", it)
            }
            // Started on the mini program's task through the SDK; the callback below fires once
            // this call returns.
            AuMPSDK.getInstance().startActivityForUniMPTask(appId, this)
        }
        event.callback?.invoke(Unit)
    }

    fun gotoSetNetwork(event: AuMPEvent) {
        val json = event.data?.let { JsonParser.parseString(it) as? JsonObject }
        Intent("mili.intent.action.DEVICE_SETNET").run {
            json?.get(Option.homeId)?.asString?.let {
                putExtra("mili.intent.extra.HOME_ID", it)
            }
            json?.get(Option.productId)?.asString?.let {
                putExtra("mili.intent.extra.PRODUCT_ID", it)
            }
            json?.get(Option.categoryCode)?.asString?.let {
                putExtra("mili.intent.extra.CATEGORY_CODE", it)
            }
            AuMPSDK.getInstance().startActivityForUniMPTask(appId, this)
        }
        event.callback?.invoke(Unit)
    }

    suspend fun gotoLogin(event: AuMPEvent) {
        // Closes the mini program before clearing the token, then opens the login deep link;
        // NEW_TASK is required when context is not an Activity.
        AuMPSDK.getInstance().closeMP(appId)
        // 清除token
        userRepository.clearTokenFromLocal()
        context.startActivity(Intent().apply {
            action = Intent.ACTION_VIEW
            data = Uri.parse("app://device.example/login")
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        })
        event.callback?.invoke(Unit)
    }

    suspend fun getToken(event: AuMPEvent) {
        // On success the reply is {"userId": ..., "token": ...}; a failed or empty result makes it
        // "{}".
        val result: String? = userRepository.getToken()
            .takeIf { it.isSuccess }?.data?.let {
                gson.toJson(
                    mapOf(
                        Option.userId to it.getUserId(),
                        Option.token to it.accessToken,
                    )
                )
            }
        event.callback?.invoke(result ?: "{}")
    }

    suspend fun initSdk(event: AuMPEvent) {
        val json = event.data?.let { JsonParser.parseString(it) as? JsonObject }
        // Only a true "ys" flag triggers EZ login; a missing key, non-object data or false goes
        // straight to the callback.
        if (json?.getAsJsonPrimitive("ys")?.asBoolean == true) {
            // The warning is logged when the token request is unsuccessful or carries no data.
            deviceRepository.getEZToken().takeIf { it.isSuccess }?.data?.let {
                ezActivator.login(it)
            } ?: logger.warn("[activator/ez] login failure !")
        }
        event.callback?.invoke(Unit)
    }


}
