// Stand-in for a device set up over its SoftAP (a device, which can't be had here): a Californium CoAP
// server on 127.0.0.1 (the setting ap.device.address gives host:port) taking the app's PUT of
// /1.0/ap/apSetupInfo ({"method","params":{ssid,pwd,url,token},"time","mid"}). It answers, leaves its
// hotspot and, if the Wi-Fi is in range and the password right, registers itself with the backend by
// posting {token, productId, deviceUuid} to the url it was given.
package com.elmevik.stub

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.net.URL
import org.eclipse.californium.core.CoapResource
import org.eclipse.californium.core.CoapServer
import org.eclipse.californium.core.coap.CoAP.ResponseCode
import org.eclipse.californium.core.config.CoapConfig
import org.eclipse.californium.core.network.CoapEndpoint
import org.eclipse.californium.core.server.resources.CoapExchange

class ApDeviceStub(
    val productId: String,
    val deviceUuid: String,
    /** The Wi-Fi networks in range, ssid to password. */
    private val wifi: Map<String, String>,
    address: String = System.getProperty("ap.device.address") ?: "192.168.1.1:5683",
) {
    companion object {
        init {
            CoapConfig.register()
        }
    }

    private val server = CoapServer()

    init {
        val (host, port) = address.split(":")
        server.addEndpoint(CoapEndpoint.Builder().setInetSocketAddress(InetSocketAddress(host, port.toInt())).build())
        server.add(CoapResource("1.0").add(CoapResource("ap").add(object : CoapResource("apSetupInfo") {
            override fun handlePUT(exchange: CoapExchange) {
                val params = JsonParser.parseString(exchange.requestText).asJsonObject["params"].asJsonObject
                exchange.respond(ResponseCode.CHANGED, """{"method":"apSetupInfo","params":{}}""")
                if (wifi[params["ssid"].asString] == params["pwd"].asString) {
                    Thread { register(params["url"].asString, params["token"].asString) }.start()
                }
            }
        })))
        server.start()
    }

    private fun register(url: String, token: String) {
        val body = JsonObject()
        body.addProperty("token", token)
        body.addProperty("productId", productId)
        body.addProperty("deviceUuid", deviceUuid)
        val connection = URL(url).openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/json")
        connection.outputStream.use { it.write(body.toString().toByteArray()) }
        connection.inputStream.use { it.readBytes() }
    }

    fun stop() = server.destroy()
}
