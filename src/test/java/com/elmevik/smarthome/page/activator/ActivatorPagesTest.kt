package com.elmevik.smarthome.page.activator

import android.app.Activity
import com.elmevik.activator.BleGatewayDevice
import com.elmevik.smarthome.MainActivity
import com.elmevik.stub.GatewayStub
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The pairing jobs through the running app, with the devices and the backend as stand-ins on
 * 127.0.0.1.
 */
@RunWith(RobolectricTestRunner::class)
class ActivatorPagesTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() = RunningApp.startBackend()
    }

    private val stubs = mutableListOf<() -> Unit>()

    @Before
    fun settings() {
        System.setProperty("coap.port", "5694")
        System.setProperty("coap.discovery.host", "127.0.0.1")
        System.setProperty("ap.device.address", "127.0.0.1:5695")
    }

    @After
    fun stopDevices() = stubs.forEach { it() }

    private fun gatewayOverBle(app: (MainActivity) -> Unit) = RunningApp("13900000102") {
        it.activateContext.homeId = "82"
        it.activateContext.productId = "0MLGW0000103"
        it.activateContext.setNetworkMode = "ble"
        it.activateContext.ssid = "home"
        it.activateContext.key = "secret"
        it.routerContext.route = "pages/activator/gw"
        app(it)
    }

    @Test
    fun gatewayGetsItsWifiOverBleAndIsRegisteredOnceOnline() {
        val gateway = GatewayStub("0MLGW0000103", "A1B2C3000002", mapOf("home" to "secret")).also { stubs += it::stop }
        val app = gatewayOverBle { BleGatewayDevice(it, gateway) }
        app.answer(Activity.RESULT_OK)
        app.waitFor("保存")
        assertTrue(gateway.online)
        val registered = runBlocking { app.devices.getGatewayListBySpaceId("82") }.data!!.single()
        assertEquals(gateway.mqtt!!["did"].asString, registered.deviceId)
        app.click("保存")
        app.until("the page to close") { app.activity.isFinishing }
    }

    @Test
    fun aGatewayThatNeverAdvertisesEndsInTheSearchTimeout() {
        val app = gatewayOverBle { }
        app.answer(Activity.RESULT_OK)
        app.idle(91_000)
        app.waitFor("按步骤重试")
        assertTrue(app.shows("1.确认设备已重置\n2.检查Wi-Fi是否为2.4GHz\n3.核对Wi-Fi密码是否正确"))
    }

    @Test
    fun wiredGatewayIsPairedThenRenamedAndPutInARoom() {
        val gateway = GatewayStub("0MLGW0000103", "A1B2C3000001").also { stubs += it::stop }
        val app = RunningApp("13900000101") {
            it.activateContext.homeId = "81"
            it.activateContext.productId = "0MLGW0000103"
            it.activateContext.setNetworkMode = "wired"
            it.routerContext.route = "pages/activator/gw"
        }
        app.waitFor("保存")
        val deviceId = gateway.mqtt!!["did"].asString
        assertEquals(listOf(deviceId), runBlocking { app.devices.getGatewayListBySpaceId("81") }.data!!.map { it.deviceId })

        // device info: the route has no room yet
        app.click("edit")
        app.waitFor("设备信息")
        app.type("双模网关", "客厅网关")
        app.click("卧室")
        app.click("保存")
        app.waitFor("设备连接成功")
        app.click("保存")
        app.until("the page to close") { app.activity.isFinishing }
        val rooms = runBlocking { app.devices.getRoomList("81") }.data!!
        assertEquals(1, rooms.single { it.roomName == "卧室" }.deviceCount)
        assertEquals("客厅网关", runBlocking { app.devices.getGatewayListBySpaceId("81") }.data!!.single().deviceName)
    }
}
