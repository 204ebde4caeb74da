/*
 * Drives the device pairing pages of the running app through RunningApp, with GatewayStub and
 * ApDeviceStub on loopback and the backend started once for the class. Each test signs in a new
 * user, then fills activateContext and the route inside the prepare block, which runs before the
 * activity starts, so the page opens with that state. Tests click and type on the composed views
 * by their text and wait on the app's clock. Results are checked against the backend through
 * app.devices, as the signed-in user. Every device stub's stop is queued in stubs and runs after
 * the app has been stopped.
 */
package com.elmevik.smarthome.page.activator

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.net.wifi.WifiInfo
import com.elmevik.stub.ApDeviceStub
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkCapabilities
import com.elmevik.entity.ao.DeviceRegisterAO
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import com.elmevik.activator.BleGatewayDevice
import com.elmevik.smarthome.MainActivity
import com.elmevik.stub.GatewayStub
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/**
 * The pairing jobs through the running app, with the devices and the backend as stand-ins on
 * 127.0.0.1.
 */
@RunWith(RobolectricTestRunner::class)
class ActivatorPagesTest {
    /**
     * startBackend sets iot.host, which has to happen before the application starts, so it runs
     * once for the class and not per test.
     */
    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() = RunningApp.startBackend()
    }

    /**
     * Stop functions of the device stubs a test starts; each test appends its own, and all of them
     * run in stopDevices.
     */
    private val stubs = mutableListOf<() -> Unit>()

    @Before
    fun settings() {
        System.setProperty("coap.port", "5694")
        System.setProperty("coap.discovery.host", "127.0.0.1")
        System.setProperty("ap.device.address", "127.0.0.1:5695")
    }

    /**
     * The app is stopped and signed out first, then the stubs stop, so the page is gone before its
     * devices are.
     */
    @After
    fun stopDevices() {
        RunningApp.stop()
        stubs.forEach { it() }
    }

    /**
     * Opens the gateway pairing page in BLE mode with Wi-Fi "home"/"secret"; the caller's block
     * runs inside prepare, so whatever it builds on the activity exists before start and resume.
     */
    private fun gatewayOverBle(intent: Intent = Intent(), app: (MainActivity) -> Unit) = RunningApp("13900000102", intent) {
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
        // The stub's Wi-Fi map holds the same SSID and key that gatewayOverBle gives the page.
        val gateway = GatewayStub("0MLGW0000103", "A1B2C3000002", mapOf("home" to "secret")).also { stubs += it::stop }
        val app = gatewayOverBle { BleGatewayDevice(it, gateway) }
        // Answers the first activity the page starts for a result with RESULT_OK.
        app.answer(Activity.RESULT_OK)
        app.waitFor("保存")
        assertTrue(gateway.online)
        // single() fails unless exactly one gateway is listed under home 82; its id must be the
        // did the gateway received over MQTT.
        val registered = runBlocking { app.devices.getGatewayListBySpaceId("82") }.data!!.single()
        assertEquals(gateway.mqtt!!["did"].asString, registered.deviceId)
        app.click("保存")
        app.until("the page to close") { app.activity.isFinishing }
    }

    @Test
    fun setWifiOnlyStopsOnceTheGatewayIsOnTheNetwork() {
        val gateway = GatewayStub("0MLGW0000103", "A1B2C3000003", mapOf("home" to "secret")).also { stubs += it::stop }
        // A DEVICE_SETNET intent with home and product extras; the assertion below shows that it
        // sets onlySetWifi.
        val setNet = Intent("mili.intent.action.DEVICE_SETNET")
            .putExtra("mili.intent.extra.HOME_ID", "82").putExtra("mili.intent.extra.PRODUCT_ID", "0MLGW0000103")
        // the product guide's Wi-Fi field is where the user gives these
        val app = gatewayOverBle(setNet) { BleGatewayDevice(it, gateway) }
        assertTrue(app.activity.activateContext.onlySetWifi)
        app.answer(Activity.RESULT_OK)
        app.waitFor("提示")
        assertTrue(gateway.online)
        app.until("the page to close") { app.activity.isFinishing }
        // When only the Wi-Fi is set, the gateway gets online but is never given MQTT settings.
        assertNull(gateway.mqtt)
    }

    /** A door sensor that home's gateway found, on the sub-device page once the search ends. */
    private fun sensorFound(phone: String, home: String): Pair<RunningApp, String> {
        // Assigned inside prepare, which runs in RunningApp's constructor, so it is set by the
        // time the app is returned.
        lateinit var gatewayId: String
        val app = RunningApp(phone) {
            // A zigbee gateway is registered under the home before the select page opens, so the
            // page has one to list.
            gatewayId = runBlocking { devices.register(DeviceRegisterAO(home, "0MLGW0000103", "zb-gateway-$home")) }.data!!.deviceId
            it.activateContext.homeId = home
            it.activateContext.productId = "0MLZB0000201"
            it.activateContext.categoryCode = "door_sensor"
            it.activateContext.addProcess = listOf("zigbee")
            it.routerContext.route = "pages/gateway/select"
        }
        app.click("双模网关")
        app.click("我知道了")
        // the gateway hears a door sensor and reports it while discovery runs
        val report = """{"deviceId":"$gatewayId","deviceUuid":"zb-door-$home","productId":"0MLZB0000201"}"""
        // The report is posted again every 20 ms of app clock until the backend answers with code
        // 0, since it is only accepted once discovery runs on that gateway.
        app.until("discovery on the gateway") { post("${RunningApp.backend}device/v1/device/network/report", report).contains("\"code\":0") }
        // found devices come ticked; confirming ends the search
        app.waitFor("门窗传感器")
        app.click("确认")
        return app to gatewayId
    }

    @Test
    fun subDevicesFoundThroughAGatewayAreNamedAndConfirmed() {
        // Only the app is needed here; the gateway id is left out.
        val (app) = sensorFound("13900000103", "83")
        app.type("门窗传感器", "前门")
        app.click("确认添加")
        app.until("the page to close") { app.activity.isFinishing }
        val added = runBlocking { app.devices.getRoomList("83") }.data!!.sumOf { it.deviceCount }
        // Two devices across all rooms of home 83: the gateway from sensorFound and the confirmed
        // sensor.
        assertEquals(2, added)
    }

    @Test
    fun aConfirmTheBackendRefusesIsToldAndThePageStays() {
        val (app, gatewayId) = sensorFound("13900000109", "89")
        // Deleting the gateway takes its sensor with it, so the confirm that follows is refused.
        runBlocking { app.devices.delete(gatewayId) } // removed meanwhile, its sensor with it
        app.click("确认添加")
        app.until("the refusal") { ShadowToast.getTextOfLatestToast() == "子设备不存在" }
        // Half a second more after the toast, to show that the page does not close late.
        app.idle(500)
        assertFalse(app.activity.isFinishing)
    }

    @Test
    fun backOnTheSubDevicePageLeavesThePairing() {
        // A DEVICE_ADD intent naming a gateway that does not exist; prepare is empty, so the page
        // comes from the intent alone.
        val add = Intent("mili.intent.action.DEVICE_ADD")
            .putExtra("mili.intent.extra.HOME_ID", "84").putExtra("mili.intent.extra.GATEWAY_ID", "no-such-gateway")
        val app = RunningApp("13900000104", add) { }
        // Matches a node whose text or content description is "BACK".
        app.click("BACK")
        app.until("the page to close") { app.activity.isFinishing }
    }

    @Test
    fun apDeviceGetsTheWifiOverCoapAndRegistersItself() {
        stubs += ApDeviceStub("0MLAP0000301", "ap-uuid-1", mapOf("home" to "secret"))::stop
        val app = RunningApp("13900000105") {
            it.activateContext.homeId = "85"
            it.activateContext.productId = "0MLAP0000301"
            it.activateContext.productName = "Wi-Fi插座"
            it.activateContext.setNetworkMode = "AP"
            it.activateContext.ssid = "home"
            it.activateContext.key = "secret"
            // The AP token is fetched from the backend for home 85 while preparing, before the
            // page starts.
            it.activateContext.apToken = runBlocking { devices.getApToken("85") }.data
            it.routerContext.route = "pages/product/guide/ap"
        }
        app.click("去连接")
        // in the system settings the phone joins the device's hotspot, then comes back
        app.pause()
        val connectivity = app.activity.applicationContext.getSystemService(ConnectivityManager::class.java)
        val hotspot = ShadowNetworkCapabilities.newInstance()
        shadowOf(hotspot).setTransportInfo(WifiInfo.Builder().setSsid("ML_0301".toByteArray()).build())
        app.until("the SSID check") { shadowOf(connectivity).networkCallbacks.isNotEmpty() }
        shadowOf(connectivity).networkCallbacks.forEach { it.onCapabilitiesChanged(ShadowNetwork.newInstance(1), hotspot) }
        // Up to 90 s of app clock, more than the 60 s default of waitFor.
        app.waitFor("保存", 90_000)
        app.click("保存")
        app.until("the page to close") { app.activity.isFinishing }
        val added = runBlocking { app.devices.getRoomList("85") }.data!!.sumOf { it.deviceCount }
        // Home 85 holds one device, the socket that registered itself.
        assertEquals(1, added)
    }

    /**
     * A synchronous POST whose body is returned whatever the HTTP status is.
     */
    private fun post(url: String, json: String) = OkHttpClient().newCall(Request.Builder().url(url)
        .post(json.toRequestBody("application/json".toMediaType())).build()).execute().body!!.string()

    @Test
    fun aGatewayThatNeverAdvertisesEndsInTheSearchTimeout() {
        val app = gatewayOverBle { }
        app.answer(Activity.RESULT_OK)
        // No GatewayStub runs, so after 91 s of app clock the search has given up.
        app.idle(91_000)
        app.waitFor("按步骤重试")
        // shows needs one node whose text equals this whole string, newlines included.
        assertTrue(app.shows("1.确认设备已重置\n2.检查Wi-Fi是否为2.4GHz\n3.核对Wi-Fi密码是否正确"))
    }

    @Test
    fun aGatewayBoundByAnotherUserIsResetFromItsErrorPageThenPaired() {
        // This stub has no Wi-Fi map; it is paired wired.
        val gateway = GatewayStub("0MLGW0000103", "A1B2C3000004").also { stubs += it::stop }
        // A first user registers the gateway's uuid under home 87; stop signs that user out, so
        // the next app signs in as another user whose pairing finds the device bound.
        RunningApp("13900000107") { runBlocking { devices.register(DeviceRegisterAO("87", "0MLGW0000103", gateway.uuid)) } }
        RunningApp.stop()
        val app = RunningApp("13900000108") {
            it.activateContext.homeId = "88"
            it.activateContext.productId = "0MLGW0000103"
            it.activateContext.categoryCode = "gateway"
            it.activateContext.setNetworkMode = "wired"
            it.routerContext.route = "pages/activator/gw"
        }
        app.click("重置云端数据并重新添加网关")
        app.click("我知道了") // the gateway's guide, wired
        app.waitFor("保存")
        val deviceId = gateway.mqtt!!["did"].asString
        // After the reset, home 88 lists only this gateway.
        assertEquals(listOf(deviceId), runBlocking { app.devices.getGatewayListBySpaceId("88") }.data!!.map { it.deviceId })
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
        // Both conditions are checked because during the transition both pages can be in the tree.
        app.until("the pairing page to give way") { app.shows("设备信息") && !app.shows("设备连接成功") }
        app.type("双模网关", "客厅网关")
        app.click("卧室")
        app.click("保存")
        app.until("the pairing page again") { app.shows("设备连接成功") && !app.shows("设备信息") }
        app.click("保存")
        app.until("the page to close") { app.activity.isFinishing }
        val rooms = runBlocking { app.devices.getRoomList("81") }.data!!
        // The room picked on the device-info page holds the gateway.
        assertEquals(1, rooms.single { it.roomName == "卧室" }.deviceCount)
        assertEquals("客厅网关", runBlocking { app.devices.getGatewayListBySpaceId("81") }.data!!.single().deviceName)
    }
}
