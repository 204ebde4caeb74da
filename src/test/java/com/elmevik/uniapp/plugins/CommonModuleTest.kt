/*
 * Drives CommonModule the way a page does: UniPage.call passes each request to its "action" method
 * as a one-element JSON array, and the replies are read from an Answers object. The BLE tests
 * build a Robolectric-shadowed peripheral. Each test chooses how that peripheral's GATT link
 * behaves, and a background thread hands it to whatever scan the module starts. The SSID test
 * answers the module's network callback with capabilities that carry a WifiInfo. The MQTT tests
 * start a moquette broker on a free loopback port and record every client connect and disconnect
 * in two queues, and stopBroker shuts the broker down after each test.
 */
package com.elmevik.uniapp.plugins

import android.Manifest
import android.app.Application
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.BluetoothStatusCodes
import android.bluetooth.le.ScanResult
import android.net.ConnectivityManager
import android.net.wifi.WifiInfo
import com.elmevik.uniapp.plugins.ble.DESCRIPTOR_UUID
import com.elmevik.uniapp.plugins.ble.NOTIFY_UUID
import com.elmevik.uniapp.plugins.ble.SERVICE_UUID
import com.elmevik.uniapp.plugins.ble.WRITE_UUID
import io.moquette.BrokerConstants
import io.moquette.broker.Server
import io.moquette.broker.config.MemoryConfig
import io.moquette.broker.security.IAuthenticator
import io.moquette.interception.AbstractInterceptHandler
import io.moquette.interception.messages.InterceptConnectMessage
import io.moquette.interception.messages.InterceptDisconnectMessage
import java.net.InetAddress
import java.net.ServerSocket
import java.util.Properties
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.eclipse.paho.client.mqttv3.MqttClient
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBluetoothDevice
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.slf4j.LoggerFactory

/** CommonModule: BLE Wi-Fi provisioning, the current SSID and MQTT, called as the page calls them. */
@RunWith(RobolectricTestRunner::class)
class CommonModuleTest {
    /**
     * JUnit builds a new test instance for each test method, so every test starts with its own
     * page.
     */
    private val page = UniPage()
    /**
     * Set only by startBroker. A test that stops the broker itself sets this back to null, so
     * stopBroker does not stop it a second time.
     */
    private var broker: Server? = null

    @After
    fun stopBroker() {
        // Stays null in tests that never start a broker, so nothing is stopped for them.
        broker?.stopServer()
    }

    /**
     * The brackets make the one-element argument array that action expects. The Answers object is
     * returned so the caller can wait on replies that come later, and passing an existing one lets
     * several calls share it.
     */
    private fun action(json: String, answers: Answers = Answers()) =
        answers.also { page.call("CommonModule", "action", "[$json]", it) }

    // region BLE

    /**
     * A provisioning peripheral in range: it answers the GATT connection, offers the provisioning
     * service (unless told not to) and takes the frames written to it (unless told they fail); told
     * not to connect, the attempt fails (status 133) a moment later.
     */
    private fun peripheral(name: String, withService: Boolean = true, writes: Boolean = true, connects: Boolean = true): BluetoothDevice {
        (page.context as Application).let { shadowOf(it).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN) }
        // Every peripheral gets this same address. Each call builds a new device, and the
        // interceptor set below decides how it behaves.
        val device = ShadowBluetoothDevice.newInstance("11:22:33:44:55:66")
        shadowOf(device).setName(name)
        // Runs when the module opens GATT, so the service, characteristics and link outcome are
        // set on the same gatt object the module holds.
        shadowOf(device).setGattConnectionInterceptor { gatt ->
            val service = BluetoothGattService(SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY)
            // The notify characteristic carries the DESCRIPTOR_UUID descriptor, which is what a
            // client writes to turn notifications on.
            val notify = BluetoothGattCharacteristic(NOTIFY_UUID, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0)
            notify.addDescriptor(BluetoothGattDescriptor(DESCRIPTOR_UUID, BluetoothGattDescriptor.PERMISSION_WRITE))
            service.addCharacteristic(notify)
            service.addCharacteristic(BluetoothGattCharacteristic(WRITE_UUID, BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE))
            // With withService false, discovery finds nothing even though the link comes up.
            if (withService) shadowOf(gatt).addDiscoverableService(service)
            shadowOf(gatt).allowCharacteristicNotification(notify)
            // Every characteristic write then reports ERROR_UNKNOWN, so no Wi-Fi frame is ever
            // accepted.
            if (!writes) shadowOf(gatt).setWriteCharacteristicResult(BluetoothStatusCodes.ERROR_UNKNOWN)
            // Reports the link up for this address. The else branch instead reports status 133
            // with STATE_DISCONNECTED after 100 ms on its own thread, so the failure arrives after
            // the connect call has returned.
            if (connects) shadowOf(gatt).notifyConnection(device.address)
            else Thread { Thread.sleep(100); shadowOf(gatt).gattCallback.onConnectionStateChange(gatt, 133, BluetoothProfile.STATE_DISCONNECTED) }.start()
        }
        // the scan the module starts finds it
        val adapter = page.context.getSystemService(BluetoothManager::class.java).adapter
        // Turns the shadow adapter on before the module looks for devices.
        shadowOf(adapter).setEnabled(true)
        // Polls every 10 ms until the module has registered a scan callback, then gives each
        // callback one result for this device at RSSI -40. The scan can start at any moment after
        // the action call, and this wait does not depend on when.
        Thread {
            val scanner = shadowOf(adapter.bluetoothLeScanner)
            while (scanner.scanCallbacks.isEmpty()) Thread.sleep(10)
            scanner.scanCallbacks.forEach { it.onScanResult(1, ScanResult(device, null, -40, 0)) }
        }.start()
        return device
    }

    @Test
    fun blueconfigWritesTheWifiFrameToTheDeviceAndAnswersItsMacAndName() {
        // The name carries pid P1 and the tail A1B2C3. The expected answer shows that tail
        // returned as mac and the full name as name.
        val device = peripheral("ML-P1-A1B2C3")
        action("""{"method":"blueconfig","pid":"P1","ssid":"home","pwd":"secret","outtime":5}""")
            .expect("""{"isSuccess":true,"data":{"mac":"A1B2C3","name":"ML-P1-A1B2C3"}}""")
        // single() also checks that exactly one GATT connection was opened, and latestWrittenBytes
        // is the last frame written to it.
        val frame = shadowOf(shadowOf(device).bluetoothGatts.single()).latestWrittenBytes
        assertEquals(listOf(1, 2, 0), frame.take(3).map { it.toInt() })
        // frame[5] is the length of everything after the six-byte header. With ssid home and pwd
        // secret that is 1+4+1+6 = 12, so the whole frame is 18 bytes.
        assertEquals(frame.size - 6, frame[5].toInt())
        // The body is each string preceded by its byte length: 4 then home, 6 then secret.
        assertArrayEquals(byteArrayOf(4) + "home".toByteArray() + 6 + "secret".toByteArray(), frame.copyOfRange(6, frame.size))
    }

    @Test
    fun blueconfigFailsWithoutTheServiceTimesOutWithoutADeviceAndBluecloseEndsIt() {
        // The link comes up, but there is no provisioning service to discover.
        peripheral("ML-P1-A1B2C3", withService = false)
        // Only the msg field of the reply is compared.
        assertEquals("蓝牙连接失败", action("""{"method":"blueconfig","pid":"P1","ssid":"home","outtime":5}""").json().getString("msg"))
        // nobody of pid P2 is near: the wait ends after outtime seconds
        action("""{"method":"blueconfig","pid":"P2","ssid":"home","outtime":1}""").expect("""{"isSuccess":false,"msg":"操作超时"}""", 5000)
        // The same request again, but this time blueclose ends it instead of the timeout.
        val cancelled = action("""{"method":"blueconfig","pid":"P2","ssid":"home","outtime":1}""")
        action("""{"method":"blueclose"}""").expect("""{"isSuccess":true}""")
        // none(1500) being true shows that the cancelled call gave no reply at all, not even the
        // timeout one.
        assertTrue(cancelled.none(1500))
        // A request without a method key is refused, and the message names the missing key.
        assertEquals("缺少参数: method", action("{}").json().getString("msg"))
    }

    @Test
    fun blueconfigFailsWhenTheLinkFailsAndLetsTheDeviceGoWhenTheWifiIsNotWrittenOrTheWaitEnds() {
        // Each peripheral call reuses the shared address with a fresh interceptor. This first one
        // fails its link after 100 ms.
        peripheral("ML-P1-A1B2C3", connects = false)
        assertEquals("蓝牙连接失败", action("""{"method":"blueconfig","pid":"P1","ssid":"home","outtime":5}""").json().getString("msg"))
        // var, because the device is replaced below and each isClosed check must look at the gatt
        // of the device built just before it.
        var device = peripheral("ML-P1-A1B2C3", writes = false)
        assertEquals("WIFI配置失败", action("""{"method":"blueconfig","pid":"P1","ssid":"home","outtime":5}""").json().getString("msg"))
        // After the failed write, the module has closed the gatt.
        assertTrue(shadowOf(shadowOf(device).bluetoothGatts.single()).isClosed)
        // the wait ends while the writes are retried
        device = peripheral("ML-P1-A1B2C3", writes = false)
        // With outtime 1 the wait ends while the writes keep failing, so the answer is the timeout
        // rather than the Wi-Fi failure.
        action("""{"method":"blueconfig","pid":"P1","ssid":"home","outtime":1}""").expect("""{"isSuccess":false,"msg":"操作超时"}""", 5000)
        Thread.sleep(100) // the answer may come a moment before the link is let go
        // Even when the wait ends by timeout, the link is closed.
        assertTrue(shadowOf(shadowOf(device).bluetoothGatts.single()).isClosed)
    }

    // endregion

    @Test
    fun wifissidAnswersTheConnectedNetworksNameWithoutQuotes() {
        // The request goes out first; its answer comes only after the callback below reports Wi-Fi
        // capabilities.
        val answers = action("""{"method":"wifissid"}""")
        val connectivity = shadowOf(page.context.getSystemService(ConnectivityManager::class.java))
        // Waits until the module has registered its network callback, since before that there is
        // nothing to notify.
        while (connectivity.networkCallbacks.isEmpty()) Thread.sleep(10)
        val caps = ShadowNetworkCapabilities.newInstance()
        // The SSID is given as raw bytes, and the expected answer carries it with no surrounding
        // quotes.
        shadowOf(caps).setTransportInfo(WifiInfo.Builder().setSsid("home-5G".toByteArray()).build())
        // Every registered callback is told about the same network, id 1.
        connectivity.networkCallbacks.forEach { it.onCapabilitiesChanged(ShadowNetwork.newInstance(1), caps) }
        answers.expect("""{"isSuccess":true,"data":"home-5G"}""")
    }

    // region MQTT

    private val connects = LinkedBlockingQueue<InterceptConnectMessage>()
    /**
     * Both queues are filled from the broker's intercept handler and drained by tests with poll
     * timeouts. connects keeps whole messages so client id, user, password, keep-alive and clean
     * session can be checked; disconnects keeps only client ids.
     */
    private val disconnects = LinkedBlockingQueue<String>()

    /** A broker on loopback that takes user "app" with password "secret". */
    private fun startBroker(): Int {
        // moquette 0.17's TRACE log of a payload moves its reader index (DebugUtils.payload2Str), which
        // sends the topic along: keep it above TRACE, which the app's LoggerProvider sets for the process
        (LoggerFactory.getLogger("io.moquette") as ch.qos.logback.classic.Logger).level = ch.qos.logback.classic.Level.DEBUG
        // Binding port 0 yields a free loopback port. The socket is closed at once so the broker
        // can bind that port itself.
        val port = ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { it.localPort }
        val config = MemoryConfig(Properties().apply {
            setProperty(BrokerConstants.HOST_PROPERTY_NAME, "127.0.0.1")
            setProperty(BrokerConstants.PORT_PROPERTY_NAME, port.toString())
            // Only the TCP port is opened; the WebSocket listener is disabled.
            setProperty(BrokerConstants.WEB_SOCKET_PORT_PROPERTY_NAME, BrokerConstants.DISABLED_PORT_BIND)
            // Nothing is persisted, so each broker, including the second one started after a stop,
            // begins with no stored sessions.
            setProperty(BrokerConstants.PERSISTENCE_ENABLED_PROPERTY_NAME, "false")
            // Clients must authenticate, so the wrong-password case below fails at login.
            setProperty(BrokerConstants.ALLOW_ANONYMOUS_PROPERTY_NAME, "false")
            setProperty(BrokerConstants.ENABLE_TELEMETRY_NAME, "false") // no call out of this machine
        })
        val handler = object : AbstractInterceptHandler() {
            override fun getID() = "test"
            // Session loop errors are ignored and do not fail the test.
            override fun onSessionLoopError(error: Throwable) {}
            override fun onConnect(msg: InterceptConnectMessage) { connects.add(msg) }
            override fun onDisconnect(msg: InterceptDisconnectMessage) { disconnects.add(msg.clientID) }
        }
        // Accepts only user app with password secret. A client that sends no password gives null,
        // which the ?.let turns into a rejection.
        val auth = IAuthenticator { _, user, password -> user == "app" && password?.let { String(it) } == "secret" }
        // The two nulls are the SSL context creator and the authorization policy, so the broker
        // runs plain TCP with no topic rules.
        broker = Server().apply { startServer(config, listOf(handler), null, auth, null) }
        return port
    }

    /**
     * options is raw JSON text placed inside the object, so it must start with a comma. next()
     * returns the first reply as text.
     */
    private fun init(port: Int, options: String = "", clientId: String = "mp-1") =
        action("""{"method":"mqttinit","host":"127.0.0.1","port":"$port","clientId":"$clientId","name":"app","password":"secret"$options}""").next()

    @Test
    fun mqttConnectsSubscribesReceivesUnsubscribesDisconnectsAndReconnects() {
        val port = startBroker()
        assertEquals("""{"isSuccess":true}""", init(port)) // one key: same text in any order
        // This connect's Answers stays in use; in the second test the later connection-lost reply
        // arrives on the same object.
        val connection = action("""{"method":"mqttconnect"}""")
        connection.expect("""{"isSuccess":true,"data":0}""")
        // mqttmessage is sent before subscribing, because every message received later is
        // delivered as a reply on this Answers.
        val messages = action("""{"method":"mqttmessage"}""")
        action("""{"method":"mqttsubscribe","topic":"home/1","qos":1}""").expect("""{"isSuccess":true}""")

        // A second paho client with id device, logging in with the same credentials, acts as the
        // publisher.
        val device = MqttClient("tcp://127.0.0.1:$port", "device", null).apply { connect(org.eclipse.paho.client.mqttv3.MqttConnectOptions().apply { userName = "app"; password = "secret".toCharArray() }) }
        device.publish("home/1", "on".toByteArray(), 1, false)
        val message = messages.json().getJSONObject("data")
        // The module's message object names the topic top; the payload comes back as text.
        assertEquals(listOf("home/1", 1, "on", false), listOf(message["top"], message["qos"], message["payload"], message["retain"]))

        action("""{"method":"mqttunsubscribe","topic":"home/1"}""").expect("""{"isSuccess":true}""")
        device.publish("home/1", "off".toByteArray(), 1, false)
        // After unsubscribing, the off message must not reach messages.
        assertTrue(messages.none())
        device.disconnect()

        action("""{"method":"mqttdisconnect"}""").expect("""{"isSuccess":true}""")
        // Clears the first connect so the poll below can only see the reconnect.
        connects.clear()
        action("""{"method":"mqttreconnect"}""").expect("""{"isSuccess":true}""")
        // The reconnect uses the client id that was given to mqttinit.
        assertEquals("mp-1", connects.poll(5, TimeUnit.SECONDS)?.clientID)
    }

    @Test
    fun mqttOptionsReachTheBrokerAndFailuresCarryTheirCodes() {
        // Before any mqttinit, connect is refused, and only the msg is compared.
        assertEquals("MQTT未初始化", action("""{"method":"mqttconnect"}""").json().getString("msg"))
        val port = startBroker()
        init(port)
        action("""{"method":"mqttconnect"}""").next()
        // The !! fails the test if the broker saw no connect within five seconds.
        val defaults = connects.poll(5, TimeUnit.SECONDS)!!
        // When init gives no keepAlive or cleanSession, the broker sees keep-alive 60 and a clean
        // session.
        assertEquals(listOf("mp-1", "app", "secret", 60, true), listOf(defaults.clientID, defaults.username, String(defaults.password), defaults.keepAlive, defaults.isCleanSession))

        action("""{"method":"mqttdisconnect"}""").next()
        // A new client mp-2 with keepAlive 20 and cleanSession false, and with autoConnect false
        // passed as well.
        init(port, ""","keepAlive":20,"cleanSession":false,"autoConnect":false""", "mp-2")
        val connection = action("""{"method":"mqttconnect"}""")
        // Uses up the connected reply, so the expect below sees the next reply on this Answers.
        connection.next()
        val set = connects.poll(5, TimeUnit.SECONDS)!!
        assertEquals(listOf(20, false), listOf(set.keepAlive, set.isCleanSession))
        // Stopping the broker under a connected client produces paho's connection-lost code 32109
        // on the connection Answers.
        broker!!.stopServer()
        broker = null
        connection.expect("""{"isSuccess":false,"code":32109,"msg":"连接丢失","data":6}""")

        val port2 = startBroker()
        // A fresh broker and the wrong password, so the authenticator rejects this client.
        action("""{"method":"mqttinit","host":"127.0.0.1","port":"$port2","clientId":"mp-3","name":"app","password":"wrong"}""").next()
        // MqttException.REASON_CODE_FAILED_AUTHENTICATION
        action("""{"method":"mqttconnect"}""").expect("""{"isSuccess":false,"code":4,"msg":"连接失败","data":6}""")
    }

    @Test
    fun mqttCallsTheClientRefusesAnswerFailureAndASecondInitLetsTheFirstClientGo() {
        val port = startBroker()
        // keepAlive and cleanSession given as null are handled like absent ones: the broker again
        // sees 60 and true.
        init(port, ""","keepAlive":null,"cleanSession":null""")
        // not connected yet
        action("""{"method":"mqttsubscribe","topic":"home/1","qos":null}""").expect("""{"isSuccess":false}""")
        action("""{"method":"mqttdisconnect"}""").expect("""{"isSuccess":false}""")
        action("""{"method":"mqttconnect"}""").expect("""{"isSuccess":true,"data":0}""")
        assertEquals(listOf(60, true), connects.poll(5, TimeUnit.SECONDS)!!.let { listOf(it.keepAlive, it.isCleanSession) })
        // already connected: MqttException.REASON_CODE_CLIENT_CONNECTED
        action("""{"method":"mqttconnect"}""").expect("""{"isSuccess":false,"code":32100,"msg":"连接失败","data":6}""")
        // mqttreconnect is also refused while the client is connected.
        action("""{"method":"mqttreconnect"}""").expect("""{"isSuccess":false}""")
        // A second init with a new client id makes the module let the first client go, and the
        // broker then reports mp-1 leaving.
        init(port, clientId = "mp-2")
        assertEquals("mp-1", disconnects.poll(5, TimeUnit.SECONDS))
    }

    // endregion
}
