// Stand-in for a gateway on the LAN (a device, which can't be had here): a Californium CoAP server on
// 127.0.0.1 speaking the JSON the app's GatewayServer sends and reads ({"cmd","errcode","data"} under
// /1.0/): discovery (GET) answered while the gateway is on the network, setting (POST set_mqtt) and
// an observable status (mqtt_status). A wired gateway is on the network from the start;
// one set up over BLE joins when given the Wi-Fi it is in range of (joinWifi). With its MQTT settings it
// is bound to its device id and reports itself connected.
package com.elmevik.stub

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.net.InetSocketAddress
import org.eclipse.californium.core.CoapResource
import org.eclipse.californium.core.CoapServer
import org.eclipse.californium.core.coap.CoAP.ResponseCode
import org.eclipse.californium.core.config.CoapConfig
import org.eclipse.californium.core.network.CoapEndpoint
import org.eclipse.californium.core.server.resources.CoapExchange

class GatewayStub(
    val productId: String,
    val mac: String,
    /** The Wi-Fi networks in range, ssid to password; null for a wired gateway. */
    private val wifi: Map<String, String>? = null,
    port: Int = System.getProperty("coap.port")?.toInt() ?: 5683,
) {
    val uuid = "$productId-$mac".lowercase()

    @Volatile
    var online = wifi == null
        private set

    /** The MQTT settings the app sent (url, did, user, pwd); the gateway is bound once they are set. */
    @Volatile
    var mqtt: JsonObject? = null
        private set

    companion object {
        init {
            CoapConfig.register()
        }
    }

    private val server = CoapServer()
    private val status = object : CoapResource("status") {
        init {
            isObservable = true
        }

        override fun handleGET(exchange: CoapExchange) {
            val connected = mqtt?.get("url")?.asString?.isNotEmpty() == true
            exchange.respond(ResponseCode.CONTENT, reply("mqtt_status", """{"status":${if (connected) 1 else 0}}"""))
        }
    }

    init {
        server.addEndpoint(CoapEndpoint.Builder().setInetSocketAddress(InetSocketAddress("127.0.0.1", port)).build())
        val version = CoapResource("1.0")
        version.add(object : CoapResource("discovery") {
            override fun handleGET(exchange: CoapExchange) {
                // off the network the gateway hears nothing, so nothing answers
                if (!online) return
                val did = mqtt?.get("did")
                val data = """{"pid":"$productId","uuid":"$uuid","mac":"$mac","bind":${if (did == null) 0 else 1},"did":$did}"""
                exchange.respond(ResponseCode.CONTENT, reply("discovery", data))
            }
        })
        version.add(object : CoapResource("setting") {
            override fun handlePOST(exchange: CoapExchange) {
                val body = JsonParser.parseString(exchange.requestText).asJsonObject
                val cmd = body["cmd"].asString
                if (cmd != "set_mqtt") return exchange.respond(ResponseCode.BAD_REQUEST, reply(cmd, "{}", 1))
                mqtt = body["data"].asJsonObject
                exchange.respond(ResponseCode.CHANGED, reply(cmd, "{}"))
                status.changed()
            }
        })
        version.add(status)
        server.add(version)
        server.start()
    }

    /** Joins the network if it is in range and the password is right; answers whether it did. */
    fun joinWifi(ssid: String, password: String): Boolean {
        if (wifi?.get(ssid) == password) online = true
        return online
    }

    fun stop() = server.destroy()

    private fun reply(cmd: String, data: String, errcode: Int = 0) = """{"cmd":"$cmd","errcode":$errcode,"data":$data}"""
}
