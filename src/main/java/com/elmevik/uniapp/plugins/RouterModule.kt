/*
 * Starts other screens from calls made by the uni-app JavaScript bridge. Each method builds an
 * Intent, starts it from the held context, and then reports to the callback. openLogin views a
 * fixed URI. The two device methods send a custom action that carries homeId and any optional ids.
 */
package com.elmevik.uniapp.plugins

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri

import com.alibaba.fastjson.JSONObject

import io.dcloud.feature.uniapp.bridge.UniJSCallback

import org.slf4j.Logger

class RouterModule(private val context: Context,
                   private val logger: Logger) {

    /**
     * The flags are assigned rather than added, so FLAG_ACTIVITY_NEW_TASK is the only flag set.
     * The callback gets true once startActivity returns.
     */
    fun openLogin(callback: UniJSCallback) {
        logger.debug("[uni/plugins] openLogin")

        val uri: Uri = Uri.parse("app://device.example/login")
        val intent = Intent()
        intent.action = Intent.ACTION_VIEW
        intent.data = uri
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(intent)
        callback.invoke(true)
    }

    fun openDeviceAdd(options: JSONObject, callback: UniJSCallback) {
        logger.debug("[uni/plugins] openDeviceAdd: $options")

        val intent = Intent("mili.intent.action.DEVICE_ADD")

        // homeId is required: when it is null or empty, the callback gets false and no screen
        // starts. gatewayId is added only when present.
        val homeId = options.getString("homeId")
        if (homeId.isNullOrEmpty()) {
            callback.invoke(false)
            return
        } else {
            intent.putExtra("mili.intent.extra.HOME_ID", homeId)
        }

        options.getString("gatewayId")?.let {
            intent.putExtra("mili.intent.extra.GATEWAY_ID", it)
        }

        // A context that is not an Activity can start a screen only in a new task.
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
        callback.invoke(true)
    }

    fun openDeviceSetNetwork(options: JSONObject, callback: UniJSCallback) {
        logger.debug("[uni/plugins] openDeviceSetNetwork: $options")

        val intent = Intent("mili.intent.action.DEVICE_SETNET")
        // This follows the same rule as openDeviceAdd: a null or empty homeId gives false and
        // nothing is started. productId and categoryCode are each added only if present.
        val homeId = options.getString("homeId")
        if (homeId.isNullOrEmpty()) {
            callback.invoke(false)
            return
        } else {
            intent.putExtra("mili.intent.extra.HOME_ID", homeId)
        }

        options.getString("productId")?.let {
            intent.putExtra("mili.intent.extra.PRODUCT_ID", it)
        }

        options.getString("categoryCode")?.let {
            intent.putExtra("mili.intent.extra.CATEGORY_CODE", it)
        }

        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
        callback.invoke(true)
    }
}
