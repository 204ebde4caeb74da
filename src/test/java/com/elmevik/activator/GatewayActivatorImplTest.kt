/*
 * Drives GatewayActivatorImpl end to end against stub devices on loopback. One path discovers a
 * wired gateway and registers it through a caller-supplied callback, another sends Wi-Fi over BLE
 * and then finds the gateway on the LAN, and a third runs AP setup. Each test builds its stubs
 * through helpers that queue their stop functions, and the @After method runs them. The system
 * properties are set before every test because the app reads its CoAP port and addresses from
 * them.
 */
package com.elmevik.activator

import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.elmevik.activator.entity.ActivateProgress
import com.elmevik.activator.entity.ApSetupInfo
import com.elmevik.activator.entity.MqttInfoAO
import com.elmevik.activator.entity.WifiInfoAO
import com.elmevik.activator.lan.GatewayServer
import com.elmevik.app.core.entity.RO
import com.elmevik.stub.ApDeviceStub
import com.elmevik.stub.GatewayStub
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.withTimeoutOrNull
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.slf4j.LoggerFactory

/**
 * The activator against a gateway and an AP device on 127.0.0.1 (the settings point the app's
 * CoAP client there) and the gateway's BLE side on Robolectric's Bluetooth.
 */
@RunWith(RobolectricTestRunner::class)
class GatewayActivatorImplTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * Stop functions of every stub started in the current test, run after it.
     */
    private val stubs = mutableListOf<() -> Unit>()

    @Before
    fun settings() {
        // Port 5690 for CoAP, and port 5691 for the AP device, so stubs and client meet on
        // loopback. The decoy gateway takes port 5692 to avoid both.
        System.setProperty("coap.port", "5690")
        System.setProperty("coap.discovery.host", "127.0.0.1")
        System.setProperty("ap.device.address", "127.0.0.1:5691")
    }

    @After
    fun stopDevices() = stubs.forEach { it() }

    /**
     * Product GW01 with MAC A1B2C3, so over BLE it advertises ML-GW01-A1B2C3. The map lists the
     * Wi-Fi credentials it can join, and null gives a gateway that needs no Wi-Fi.
     */
    private fun gateway(wifi: Map<String, String>? = null) = GatewayStub("GW01", "A1B2C3", wifi).also { stubs += it::stop }

    private fun activator() = Gson().let { gson ->
        val logger = LoggerFactory.getLogger("test")
        // The activator and its GatewayServer share one Gson and logger.
        GatewayActivatorImpl(context, GatewayServer(gson, logger), gson, logger)
    }

    @Test
    fun wiredGatewayIsFoundRegisteredAndComesOnline() = runBlocking {
        val gateway = gateway()
        val registered = mutableListOf<String>()
        val steps = withTimeout(20_000) {
            // With no MAC given, the activator takes the GW01 gateway it discovers. The callback
            // records the product id and uuid it is asked to register and answers with MQTT
            // settings.
            activator().activate("GW01", null) { pid, uuid ->
                registered += "$pid/$uuid"
                RO.success(MqttInfoAO("tcp://127.0.0.1:1883", "dev-1", "user", "pwd"))
            }.take(5).toList()
        }
        assertEquals(listOf(ActivateProgress.Searching, ActivateProgress.Found("A1B2C3"), ActivateProgress.Register,
            ActivateProgress.SetMqtt, ActivateProgress.Success), steps)
        // Registration happens exactly once, with the uuid the gateway itself reports.
        assertEquals(listOf("GW01/${gateway.uuid}"), registered)
        // The MQTT client id reaches the gateway under the key did.
        assertEquals("dev-1", gateway.mqtt!!["did"].asString)
    }

    @Test
    fun registrationRefusedEndsWithTheBackendsCode() = runBlocking {
        val gateway = gateway()
        val steps = withTimeout(20_000) {
            // The refused registration makes the flow complete, so toList returns without a take.
            activator().activate("GW01", "A1B2C3") { _, _ -> RO.failure(10001, "已被绑定") }.toList()
        }
        val failure = steps.last() as ActivateProgress.Failure
        assertEquals(10001, failure.code)
        assertEquals("已被绑定", failure.msg)
        // After a refusal no MQTT settings are sent.
        assertNull(gateway.mqtt)
    }

    @Test
    fun wifiGoesOverBleToTheNamedDeviceThenItIsSeenOnTheLan() = runBlocking {
        val gateway = gateway(mapOf("home" to "secret"))
        // A decoy whose name also starts with ML-GW0 and whose MAC contains a dash. It is set up
        // first, so a loose name match would pick it before the real gateway.
        val other = GatewayStub("GW0", "2-FFFFFF", port = 5692).also { stubs += it::stop }
        val otherBle = BleGatewayDevice(context, other, "0C:11:22:33:44:66")
        val ble = BleGatewayDevice(context, gateway)
        val steps = withTimeout(20_000) {
            // Six steps, from Searching through Success, and the flow stops being collected there.
            activator().setWifi("GW01", WifiInfoAO("home", "secret")).take(6).toList()
        }
        assertEquals(listOf(ActivateProgress.Searching, ActivateProgress.Found("A1B2C3"), ActivateProgress.Connecting,
            ActivateProgress.Connected, ActivateProgress.SetWifi, ActivateProgress.Success), steps)
        // The stub joined with the right credentials and was then seen on the LAN.
        assertTrue(gateway.online)
        // Exactly one frame, the Wi-Fi frame, reached the named gateway, and none reached the
        // decoy.
        assertEquals(1, ble.written.size)
        assertEquals(0, otherBle.written.size)
    }

    @Test
    fun aWrongPasswordLeavesTheGatewayOffTheLan() = runBlocking {
        val gateway = gateway(mapOf("home" to "secret"))
        BleGatewayDevice(context, gateway)
        // With a wrong key the gateway reports not joined and never shows on the LAN, and the flow
        // does not finish within 6 s, so the timeout yields null.
        val steps = withTimeoutOrNull(6_000) { activator().setWifi("GW01", WifiInfoAO("home", "wrong")).toList() }
        assertNull(steps)
        assertTrue(!gateway.online)
    }

    @Test
    fun aStoppedSetupReleasesTheLinkAndALinkLostBeforeItsServicesIsABleFailure() = runBlocking {
        BleGatewayDevice(context, gateway(mapOf("home" to "secret")))
        val device = context.getSystemService(BluetoothManager::class.java).adapter.getRemoteDevice("0C:11:22:33:44:55")
        // take(4) stops at Connected, and cancelling the collection there must close the single
        // GATT the connect made.
        withTimeout(10_000) { activator().setWifi("GW01", WifiInfoAO("home", "secret")).take(4).toList() } // to Connected
        assertTrue(shadowOf(shadowOf(device).bluetoothGatts.single()).isClosed)
        // Every later connect reports status 133 and disconnects before any service is discovered.
        shadowOf(device).setGattConnectionInterceptor {
            shadowOf(it).gattCallback.onConnectionStateChange(it, 133, BluetoothProfile.STATE_DISCONNECTED)
        }
        // collected apart from the test's job, so a connect that never ends fails the wait instead of hanging it
        val steps = CoroutineScope(coroutineContext.minusKey(Job)).async { activator().setWifi("GW01", WifiInfoAO("home", "secret")).toList() }
        // A link lost before its services are discovered ends the flow with code 1 and the
        // Bluetooth failure message.
        assertEquals(ActivateProgress.Failure(1, "蓝牙连接失败"), withTimeout(10_000) { steps.await() }.last())
    }

    @Test
    fun apSetupSendsTheWifiSettingsToTheDevice() = runBlocking {
        // The AP device stub listens at the address the settings give, and is stopped after the
        // test.
        stubs += ApDeviceStub("AP01", "ap-1", mapOf())::stop
        val ro = activator().apSetup(ApSetupInfo("home", "secret", "http://127.0.0.1/", "tok"))
        assertTrue(ro.isSuccess)
    }
}
