/*
 * Routes uni-app JS calls to BLE network setup, Wi-Fi SSID lookup or MQTT operations, chosen by
 * the "method" string in the JSON argument. The context, logger, BleActivator and MqttModule are
 * created lazily on first use, so mUniSDKInstance is read only when a handler first needs the
 * context, not when the module is constructed. Each handler answers through the optional callback.
 * With a null callback, results and failures are dropped.
 */
package com.elmevik.uniapp.plugins

import android.content.Context

import com.alibaba.fastjson.JSONObject
import com.elmevik.uniapp.plugins.ble.BleActivator
import com.elmevik.uniapp.plugins.coroutines.IOCoroutineScope
import com.elmevik.uniapp.plugins.entity.RO
import com.elmevik.uniapp.plugins.mqtt.MqttModule
import com.elmevik.uniapp.plugins.util.WifiUtils

import io.dcloud.feature.uniapp.annotation.UniJSMethod
import io.dcloud.feature.uniapp.bridge.UniJSCallback
import io.dcloud.feature.uniapp.common.UniModule

import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.first

import org.slf4j.Logger
import org.slf4j.LoggerFactory

class CommonModule : UniModule() {

    /**
     * Values the JS side must send as "method". The when in action matches them exactly and is
     * case-sensitive.
     */
    companion object {
        private const val METHOD_BLE_CONFIG = "blueconfig"
        private const val METHOD_BLE_CLOSE = "blueclose"
        private const val METHOD_WIFI_SSID = "wifissid"
        private const val METHOD_MQTT_INIT = "mqttinit"
        private const val METHOD_MQTT_UNSUBSCRIBE = "mqttunsubscribe"
        private const val METHOD_MQTT_SUBSCRIBE = "mqttsubscribe"
        private const val METHOD_MQTT_DISCONNECT = "mqttdisconnect"
        private const val METHOD_MQTT_CONNECT = "mqttconnect"
        private const val METHOD_MQTT_RECONNECT = "mqttreconnect"
        private const val METHOD_MQTT_MESSAGE = "mqttmessage"
    }

    /**
     * Read on first access, so it resolves only after the SDK instance is set. BleActivator and
     * the SSID lookup share it.
     */
    private val context: Context by lazy { mUniSDKInstance.context }

    private val logger: Logger by lazy { LoggerFactory.getLogger("AuSmart") }

    /**
     * Created once per module object and reused by every later call, so any state BleActivator
     * keeps lasts between JS calls.
     */
    private val bleActivator: BleActivator by lazy { BleActivator(context, logger) }

    /**
     * Like bleActivator, one MqttModule serves init, subscribe, connect and the other MQTT
     * methods, so they act on shared state in the order JS calls them.
     */
    private val mqttModule: MqttModule by lazy { MqttModule(logger) }

    @Suppress("unused")
    @UniJSMethod
    fun action(json: JSONObject, callback: UniJSCallback?) {
        logger.info("[uni/plugin/common] $json")
        // A missing "method" is reported as a failure, and the call returns before any dispatch.
        val method = json.getString("method") ?: run {
            callback?.invoke(RO.failure(msg = "缺少参数: method"))
            return
        }


        // Any value not listed below gets a failure that echoes the unknown method name.
        when (method) {
            METHOD_BLE_CONFIG -> bleActivator.setNetwork(json, callback)
            METHOD_BLE_CLOSE -> bleActivator.cancelSetNetwork(json, callback)
            // The SSID is read on IOCoroutineScope, not the caller's thread. first() takes only
            // the first value the flow emits and then stops collecting, and the callback fires
            // from that coroutine.
            METHOD_WIFI_SSID -> IOCoroutineScope.launch {
                val ssid = WifiUtils.getSsidCompat(context).first()
                callback?.invoke(RO.success(ssid))
            }

            METHOD_MQTT_INIT -> mqttModule.init(json, callback)
            METHOD_MQTT_UNSUBSCRIBE -> mqttModule.unsubscribe(json, callback)
            METHOD_MQTT_SUBSCRIBE -> mqttModule.subscribe(json, callback)
            METHOD_MQTT_DISCONNECT -> mqttModule.disconnect(callback)
            METHOD_MQTT_CONNECT -> mqttModule.connect(callback)
            METHOD_MQTT_RECONNECT -> mqttModule.reconnect(callback)
            METHOD_MQTT_MESSAGE -> mqttModule.receive(callback)
            else -> callback?.invoke(RO.failure(msg = "暂不支持: $method"))
        }
    }

}
