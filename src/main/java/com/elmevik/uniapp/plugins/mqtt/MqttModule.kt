package com.elmevik.uniapp.plugins.mqtt

import com.alibaba.fastjson.JSONObject
import com.elmevik.uniapp.plugins.entity.RO
import com.elmevik.uniapp.plugins.util.getBoolean
import com.elmevik.uniapp.plugins.util.getInt
import io.dcloud.feature.uniapp.bridge.UniJSCallback
import org.eclipse.paho.client.mqttv3.IMqttActionListener
import org.eclipse.paho.client.mqttv3.IMqttAsyncClient
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken
import org.eclipse.paho.client.mqttv3.IMqttToken
import org.eclipse.paho.client.mqttv3.MqttAsyncClient
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended
import org.eclipse.paho.client.mqttv3.MqttConnectOptions
import org.eclipse.paho.client.mqttv3.MqttException
import org.eclipse.paho.client.mqttv3.MqttMessage
import org.slf4j.Logger

/**
 * Log lines are tagged with the clientId from the last init, as in "[MQTT/abc] connect".
 */
class MqttModule(private val logger: Logger) {

    /**
     * Set only by init and used only in log tags, so it is null in logs written before init.
     */
    private var _id: String? = null

    /**
     * Replaced on every connect call. connectionLost and automatic reconnects reach the JS side
     * only through the callback stored here.
     */
    private var _connectCallback: UniJSCallback? = null
    /**
     * Set by receive and independent of init. While it is null, arriving messages are dropped.
     */
    private var _messageCallback: UniJSCallback? = null

    private var _client: IMqttAsyncClient? = null
    /**
     * A single instance is attached to every client init creates, so a stored callback keeps
     * working after re-init.
     */
    private val _callback: MqttCallbackExtended = object : MqttCallbackExtended {
        override fun connectionLost(cause: Throwable) {
            logger.warn("[MQTT/$_id] connectionLost!", cause)
            // Kept alive so the same connect callback can later report a reconnect too.
            _connectCallback?.invokeAndKeepAlive(
                RO.failure(
                    MqttException.REASON_CODE_CONNECTION_LOST.toInt(),
                    "连接丢失",
                    6
                )
            )
        }

        // The first connect is already reported by connect's onSuccess, so only reconnects are
        // forwarded here; this avoids a duplicate success. After a loss with automatic reconnect
        // on, the callback sees the failure first and then success(0).
        override fun connectComplete(reconnect: Boolean, serverURI: String) {
            logger.debug("[MQTT/$_id] reconnect: $reconnect")
            if (reconnect) _connectCallback?.invokeAndKeepAlive(
                RO.success(0)
            )
        }

        // The payload is decoded as UTF-8 text through Kotlin's String(ByteArray). The topic is
        // sent under the key "top".
        override fun messageArrived(topic: String, message: MqttMessage) {
            val msg = mapOf(
                "top" to topic,
                "qos" to message.qos,
                "payload" to String(message.payload),
                "retain" to message.isRetained,
                "id" to message.id
            )
            _messageCallback?.invokeAndKeepAlive(RO.success(msg))
        }

        override fun deliveryComplete(token: IMqttDeliveryToken) {
        }
    }
    /**
     * Built by init and reused by every later connect.
     */
    private var _option: MqttConnectOptions? = null

    /**
     * Reports success without touching the network; nothing connects until connect is called.
     * Calling init again drops the old client and its subscriptions.
     */
    fun init(json: JSONObject, callback: UniJSCallback?) {
        val host = json.getString("host")
        val port = json.getString("port")
        val clientId = json.getString("clientId")
        val uri = "tcp://$host:$port"
        _id = clientId

        // The client of an earlier init is let go, so its socket, threads and reconnects end.
        _client?.runCatching { if (isConnected) disconnect(); close() }
        // The callback is set before any connect, so no connect or message event is missed.
        _client = MqttAsyncClient(uri, clientId, null)
        _client?.setCallback(_callback)

        val username = json.getString("name")
        val password = json.getString("password")
        val interval = json.getInt("keepAlive", 60)
        val autoConnect = json.getBoolean("autoConnect", true)
        // Read in seconds and multiplied by 1000 into maxReconnectDelay in milliseconds, the cap
        // on the wait between automatic reconnect attempts. For example, 1 gives 1000 ms.
        val reConnectTime = json.getInt("reConnectTime", 1)
        val cleanSession = json.getBoolean("cleanSession", true)

        _option =
            // 鉴权信息
            MqttConnectOptions().apply {
                userName = username
                this.password = password.toCharArray()
                // 心跳间隔
                keepAliveInterval = interval // 默认 60 秒
                // 重连设置
                // 自动重连
                isAutomaticReconnect = autoConnect // 默认 true
                // 重连间隔
                maxReconnectDelay = reConnectTime * 1000 // 默认 1 秒
                // 持久连接
                isCleanSession = cleanSession // 默认 true
            }

        // init reports success here without having opened any connection.
        callback?.invoke(RO.success())
    }

    /**
     * Both the client and the options must exist, so init must have run at least once.
     */
    fun connect(callback: UniJSCallback?) {
        if (_client == null || _option == null) {
            callback?.invoke(RO.failure(msg = "MQTT未初始化"))
            return
        }

        _connectCallback = callback
        logger.debug("[MQTT/$_id] connect")
        try {
            // onSuccess reports 0 and keeps the callback alive, because the same callback later
            // receives loss and reconnect events.
            _client?.connect(_option, null, object : IMqttActionListener {
                override fun onSuccess(asyncActionToken: IMqttToken?) {
                    logger.debug("[MQTT/$_id] connect: onSuccess")
                    callback?.invokeAndKeepAlive(RO.success(0))
                }

                override fun onFailure(asyncActionToken: IMqttToken?, exception: Throwable?) {
                    logger.warn("[MQTT/$_id] connect: onFailure", exception)
                    // Failures that are not MqttException get the fixed code 6, the same value
                    // passed as the last argument of RO.failure.
                    val errorCode = if (exception is MqttException) {
                        exception.reasonCode
                    } else {
                        6
                    }
                    callback?.invokeAndKeepAlive(
                        RO.failure(
                            errorCode,
                            "连接失败",
                            6
                        )
                    )
                }
            })
        } catch (e: MqttException) {
            // Thrown when connected, connecting, disconnecting or closed.
            callback?.invokeAndKeepAlive(RO.failure(e.reasonCode, "连接失败", 6))
        }
    }

    /**
     * qos defaults to 0. The callback fires once for this request; messages on the topic arrive
     * through the receive callback instead.
     */
    fun subscribe(json: JSONObject, callback: UniJSCallback?) {
        if (_client == null) {
            callback?.invoke(RO.failure(msg = "MQTT未初始化"))
            return
        }

        val topic = json.getString("topic")
        val qos = json.getInt("qos", 0)
        logger.debug("[MQTT/$_id] subscribe: $topic")
        try {
            _client?.subscribe(topic, qos, null, object : IMqttActionListener {
                override fun onSuccess(asyncActionToken: IMqttToken?) {
                    logger.debug("[MQTT/$_id] subscribe: onSuccess")
                    callback?.invoke(RO.success())
                }

                override fun onFailure(asyncActionToken: IMqttToken?, exception: Throwable?) {
                    logger.warn("[MQTT/$_id] subscribe: onFailure", exception)
                    callback?.invoke(RO.failure())
                }
            })
        } catch (e: MqttException) {
            callback?.invoke(RO.failure())
        }
    }

    /**
     * The callback fires once; other subscriptions and the stored callbacks are left as they are.
     */
    fun unsubscribe(json: JSONObject, callback: UniJSCallback?) {
        if (_client == null) {
            callback?.invoke(RO.failure(msg = "MQTT未初始化"))
            return
        }

        val topic = json.getString("topic")
        logger.debug("[MQTT/$_id] unsubscribe: $topic")
        try {
            _client?.unsubscribe(topic, null, object : IMqttActionListener {
                override fun onSuccess(asyncActionToken: IMqttToken?) {
                    logger.debug("[MQTT/$_id] unsubscribe: onSuccess")
                    callback?.invoke(RO.success())
                }

                override fun onFailure(asyncActionToken: IMqttToken?, exception: Throwable?) {
                    logger.warn("[MQTT/$_id] unsubscribe: onFailure", exception)
                    callback?.invoke(RO.failure())
                }
            })
        } catch (e: MqttException) {
            callback?.invoke(RO.failure())
        }
    }

    /**
     * Needs no client, so it can be called before init. A later call replaces the earlier
     * callback.
     */
    fun receive(callback: UniJSCallback?) {
        logger.debug("[MQTT/$_id] receive: $callback")
        _messageCallback = callback
    }

    /**
     * Only disconnects and does not close the client, so connect can be called again with the same
     * options.
     */
    fun disconnect(callback: UniJSCallback?) {
        if (_client == null) {
            callback?.invoke(RO.failure(msg = "MQTT未初始化"))
            return
        }

        logger.debug("[MQTT/$_id] disconnect")
        try {
            _client?.disconnect(null, object : IMqttActionListener {
                override fun onSuccess(asyncActionToken: IMqttToken?) {
                    logger.debug("[MQTT/$_id] disconnect: onSuccess")
                    callback?.invoke(RO.success())
                }

                override fun onFailure(asyncActionToken: IMqttToken?, exception: Throwable?) {
                    logger.warn("[MQTT/$_id] disconnect: onFailure", exception)
                    callback?.invoke(RO.failure())
                }
            })
        } catch (e: MqttException) {
            callback?.invoke(RO.failure())
        }
    }

    fun reconnect(callback: UniJSCallback?) {
        // The field is copied into a local value so it can be smart-cast to non-null.
        val client = _client
        if (client == null) {
            callback?.invoke(RO.failure(msg = "MQTT未初始化"))
            return
        }
        try {
            client.reconnect()
        } catch (e: MqttException) {
            // Thrown when connected, connecting, disconnecting or closed.
            callback?.invoke(RO.failure())
            return
        }
        // Success here only means the reconnect attempt was started. A completed reconnect reaches
        // the stored connect callback through connectComplete.
        callback?.invoke(RO.success())
    }

}
