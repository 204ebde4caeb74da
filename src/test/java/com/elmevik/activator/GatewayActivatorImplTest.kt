package com.elmevik.activator

import androidx.test.core.app.ApplicationProvider
import com.elmevik.activator.entity.ActivateProgress
import com.elmevik.activator.entity.ApSetupInfo
import com.elmevik.activator.entity.MqttInfoAO
import com.elmevik.activator.lan.GatewayServer
import com.elmevik.app.core.entity.RO
import com.google.gson.Gson
import com.google.gson.JsonParser
import java.net.InetSocketAddress
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.eclipse.californium.core.CoapResource
import org.eclipse.californium.core.CoapServer
import org.eclipse.californium.core.coap.CoAP
import org.eclipse.californium.core.config.CoapConfig
import org.eclipse.californium.core.network.CoapEndpoint
import org.eclipse.californium.core.server.resources.CoapExchange
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.slf4j.LoggerFactory

/**
 * A gateway on 127.0.0.1: answers discovery, takes set_mqtt, reports mqtt_status by observe, and
 * takes the SoftAP set-up. The settings point the app's CoAP client at it.
 */
@RunWith(RobolectricTestRunner::class)
class GatewayActivatorImplTest {
    private val port = 5690
    private lateinit var server: CoapServer
    private val received = mutableListOf<String>()
    private var bind = 0

    private fun reply(cmd: String, data: String) = """{"cmd":"$cmd","errcode":0,"data":$data}"""

    @Before
    fun startGateway() {
        System.setProperty("coap.port", "$port")
        System.setProperty("coap.discovery.host", "127.0.0.1")
        System.setProperty("ap.device.address", "127.0.0.1:$port")
        CoapConfig.register()
        server = CoapServer()
        server.addEndpoint(CoapEndpoint.Builder().setInetSocketAddress(InetSocketAddress("127.0.0.1", port)).build())
        val v = CoapResource("1.0")
        v.add(object : CoapResource("discovery") {
            override fun handleGET(exchange: CoapExchange) = exchange.respond(CoAP.ResponseCode.CONTENT, reply("discovery",
                """{"pid":"GW01","uuid":"uuid-1","mac":"A1B2C3","bind":$bind,"did":null,"host":"","port":0}"""))
        })
        v.add(object : CoapResource("setting") {
            override fun handlePOST(exchange: CoapExchange) {
                received += exchange.requestText
                exchange.respond(CoAP.ResponseCode.CHANGED, reply("set_mqtt", "{}"))
            }
        })
        v.add(object : CoapResource("status") {
            init { isObservable = true }
            override fun handleGET(exchange: CoapExchange) =
                exchange.respond(CoAP.ResponseCode.CONTENT, reply("mqtt_status", """{"status":1}"""))
        })
        v.add(CoapResource("ap").apply {
            add(object : CoapResource("apSetupInfo") {
                override fun handlePUT(exchange: CoapExchange) {
                    received += exchange.requestText
                    exchange.respond(CoAP.ResponseCode.CHANGED, """{"method":"apSetupInfo","params":{"ok":1}}""")
                }
            })
        })
        server.add(v)
        server.start()
    }

    @After
    fun stopGateway() {
        server.destroy()
    }

    private fun activator() = Gson().let { gson ->
        val logger = LoggerFactory.getLogger("test")
        GatewayActivatorImpl(ApplicationProvider.getApplicationContext(), GatewayServer(gson, logger), gson, logger)
    }

    @Test
    fun wiredGatewayIsFoundRegisteredAndComesOnline() = runBlocking {
        val registered = mutableListOf<String>()
        val steps = withTimeout(20_000) {
            activator().activate("GW01", null) { pid, uuid ->
                registered += "$pid/$uuid"
                RO.success(MqttInfoAO("tcp://127.0.0.1:1883", "dev-1", "user", "pwd"))
            }.take(5).toList()
        }
        assertEquals(listOf(ActivateProgress.Searching, ActivateProgress.Found("A1B2C3"), ActivateProgress.Register,
            ActivateProgress.SetMqtt, ActivateProgress.Success), steps)
        assertEquals(listOf("GW01/uuid-1"), registered)
        val mqtt = JsonParser.parseString(received.single()).asJsonObject
        assertEquals("set_mqtt", mqtt["cmd"].asString)
        assertEquals("dev-1", mqtt["data"].asJsonObject["did"].asString)
    }

    @Test
    fun registrationRefusedEndsWithTheBackendsCode() = runBlocking {
        val steps = withTimeout(20_000) {
            activator().activate("GW01", "A1B2C3") { _, _ -> RO.failure(10001, "已被绑定") }.toList()
        }
        val failure = steps.last() as ActivateProgress.Failure
        assertEquals(10001, failure.code)
        assertEquals("已被绑定", failure.msg)
        assertEquals(listOf<String>(), received)
    }

    @Test
    fun apSetupSendsTheWifiSettingsToTheDevice() = runBlocking {
        val ro = activator().apSetup(ApSetupInfo("home", "secret", "http://127.0.0.1/", "tok"))
        assertEquals(true, ro.isSuccess)
        assertEquals(1, ro.data!!.asJsonObject["ok"].asInt)
        val sent = JsonParser.parseString(received.single()).asJsonObject
        assertEquals("apSetupInfo", sent["method"].asString)
        assertEquals("home", sent["params"].asJsonObject["ssid"].asString)
        assertEquals("tok", sent["params"].asJsonObject["token"].asString)
    }
}
