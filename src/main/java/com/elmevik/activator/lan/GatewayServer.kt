/*
 * Talks to LAN gateways over CoAP, exchanging JSON payloads parsed with Gson. discover broadcasts
 * a GET to the discovery service and turns each successful reply into a device carrying the
 * sender's address. request posts a cmd/data envelope to the service its command maps to, and
 * subscribe observes that service, keeping only messages for the same command. post, put and
 * delete send a GwMessage and return its params. All calls share one lazily built CoAP client.
 */
package com.elmevik.activator.lan

import com.elmevik.activator.entity.GwMessage
import com.elmevik.activator.entity.LanDeviceVO
import com.elmevik.app.core.entity.RO
import com.elmevik.coap.AuCoapClient
import com.elmevik.coap.NetworkUtil
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import org.eclipse.californium.core.coap.CoAP
import org.slf4j.Logger

@Singleton
class GatewayServer @Inject constructor(
    private val gson: Gson,
    private val logger: Logger
) {
    private val version = "1.0"

    /**
     * CoAP port of the gateways, and the address discovery is sent to; both may be set
     * (system properties coap.port and coap.discovery.host), else 5683 and the broadcast address.
     */
    private val port = System.getProperty("coap.port")?.toInt() ?: CoAP.DEFAULT_COAP_PORT

    /**
     * Routes a command name to the service path it is sent to; both settings commands share one
     * service. Unlisted commands make request fail and subscribe return null.
     */
    private val cmdMap = mapOf(
        GwCommand.DISCOVERY to GwService.DISCOVERY,
        GwCommand.SET_WIFI to GwService.SETTINGS,
        GwCommand.SET_MQTT to GwService.SETTINGS,
        GwCommand.MQTT_STATUS to GwService.STATUS,
    )

    /**
     * Built on first use and then reused by every call.
     */
    private val auCoapClient: AuCoapClient by lazy {
        AuCoapClient(logger)
    }

    fun discover(): Flow<LanDeviceVO> {
        val service = GwService.DISCOVERY
        val broadcastAddress = System.getProperty("coap.discovery.host") ?: NetworkUtil.getBroadcastAddress().hostAddress
        val url = "coap://${broadcastAddress}:${port}/${version}/${service}"

        // Unsuccessful replies are dropped; replies whose cmd is not DISCOVERY, or whose data
        // parses to null, become null and are removed by filterNotNull.
        return auCoapClient.broadcast(url, CoAP.Code.GET).filter { it.isSuccess }.map { r ->
            val payload = gson.fromJson(r.payloadString, GwPayload::class.java)
            if (payload.cmd != GwCommand.DISCOVERY)
                return@map null

            val device = gson.fromJson(payload.data, LanDeviceVO::class.java)
            device?.let {
                // the device's address is taken from the sender of the response
                device.host = r.sourceContext.peerAddress.hostString
                device.port = r.sourceContext.peerAddress.port
            }
            return@map device
        }.filterNotNull()
    }

    suspend fun request(host: String, cmd: String, data: Any?): RO<JsonElement> {
        val service = cmdMap[cmd] ?: return RO.failure(msg = "不存在${cmd}")
        val url = "coap://${host}:${port}/${version}/${service}"
        val payload = mapOf("cmd" to cmd, "data" to data)
        return try {
            val payloadJson = gson.toJson(payload)
            val response = auCoapClient.request(url, CoAP.Code.POST, payloadJson)

            if (response.isSuccess) {
                val payload = gson.fromJson(response.payloadString, GwPayload::class.java)
                // The gateway's own code and data become the result, so a successful CoAP response
                // can still carry a failing code.
                RO(payload.code, data = payload.data)
            } else
                RO.failure(response.code.value, response.code.text)
        } catch (e: Exception) {
            logger.warn("[CoAP] 未知异常", e)
            // Errors from serializing, the client or parsing become an error result instead of
            // being thrown.
            RO.error(e)
        }
    }

    fun subscribe(host: String, cmd: String): Flow<JsonElement>? {
        val service = cmdMap[cmd] ?: return null
        val url = "coap://${host}:${port}/${version}/${service}"
        // Null when the command has no service or the client gives no observation; otherwise
        // successful notifications are parsed and only those echoing cmd pass through.
        return auCoapClient.observe(url)?.filter { it.isSuccess }?.map {
            gson.fromJson(it.payloadString, GwPayload::class.java)
        }?.filter { cmd == it.cmd }?.map {
            it.data
        }
    }

    suspend fun post(host: String, gwMessage: GwMessage<*>) = request(CoAP.Code.POST, host, gwMessage)

    suspend fun put(host: String, gwMessage: GwMessage<*>) = request(CoAP.Code.PUT, host, gwMessage)

    suspend fun delete(host: String, gwMessage: GwMessage<*>) = request(CoAP.Code.DELETE, host, gwMessage)

    /**
     * The url argument is used as given, without the port, version or service path that the other
     * methods add.
     */
    private suspend fun request(method: CoAP.Code, url: String, gwMessage: GwMessage<*>): RO<JsonElement> {
        return try {
            val payloadJson = gson.toJson(gwMessage)
            val response = auCoapClient.request(url, method, payloadJson)

            if (response.isSuccess) {
                // An absent or empty body yields success with null params rather than a parse
                // error.
                val payload = response.payloadString?.takeIf { it.isNotEmpty() }?.let { gson.fromJson(it, object : TypeToken<GwMessage<JsonElement>>() {}) }
                RO.success(payload?.params)
            } else
                RO.failure(response.code.value, response.code.text)
        } catch (e: Exception) {
            logger.warn("[CoAP] 未知异常", e)
            RO.error(e)
        }
    }
}
