/*
 * Calls MiliSmartModule through UniPage.call and reads each callback answer, as JSON text, from an
 * Answers queue. A Californium CoapServer on a free loopback port acts as the LAN device:
 * discovery always returns serial GW-1, and the observable light resource keeps its state in the
 * light field, which a PUT replaces and pushes to observers. JUnit builds a new instance, and so a
 * new device, for each test, and stop() destroys it. The permission and router tests run on
 * Robolectric activities and read grants, rationale flags and started intents from their shadows.
 */
package com.elmevik.uniapp.plugins

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import org.eclipse.californium.core.CoapResource
import org.eclipse.californium.core.CoapServer
import org.eclipse.californium.core.coap.CoAP
import org.eclipse.californium.core.config.CoapConfig
import org.eclipse.californium.core.network.CoapEndpoint
import org.eclipse.californium.core.server.resources.CoapExchange
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** MiliSmartModule: CoAP on the LAN (a device on loopback here), permission checks, native screens. */
@RunWith(RobolectricTestRunner::class)
class MiliSmartModuleTest {
    private val page = UniPage()
    /**
     * Port 0 lets the system pick a free loopback port, and use closes the socket again at once so
     * the device endpoint below can bind the same number.
     */
    private val port = ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { it.localPort }
    /**
     * The light's JSON state, stored verbatim from each PUT body and returned by every GET and
     * observe notification; it starts off, so a new subscription first hears {"on":false}.
     */
    private var light = """{"on":false}"""

    /** A LAN device: answers discovery, and has a light that can be read, set and observed. */
    private val device = CoapServer(CoapConfig.register().let { org.eclipse.californium.elements.config.Configuration.getStandard() }).apply {
        addEndpoint(CoapEndpoint.Builder().setInetSocketAddress(InetSocketAddress("127.0.0.1", port)).build())
        add(CoapResource("1.0").apply {
            add(object : CoapResource("discovery") {
                override fun handleGET(exchange: CoapExchange) = exchange.respond(CoAP.ResponseCode.CONTENT, """{"sn":"GW-1"}""")
            })
            add(object : CoapResource("light") {
                // Lets a GET carrying the observe option register an observer; changed() then has
                // Californium answer each observer through handleGET again, which is how a
                // subscription hears the new state.
                init { isObservable = true }
                override fun handleGET(exchange: CoapExchange) = exchange.respond(CoAP.ResponseCode.CONTENT, light)
                override fun handlePUT(exchange: CoapExchange) {
                    // The body is taken as-is, with no check, and the 2.04 reply echoes it; the
                    // request test expects that echo, parsed, as its payload.
                    light = exchange.requestText
                    exchange.respond(CoAP.ResponseCode.CHANGED, light)
                    changed()
                }
            })
        })
        start()
    }

    @After
    fun stop() {
        device.destroy()
        // Only the discovery test sets these two properties; clearing them keeps later tests in
        // the same JVM from inheriting them.
        System.clearProperty("coap.discovery.host")
        System.clearProperty("coap.port")
    }

    /**
     * One Answers is the only callback, so all answers of a kept-alive call such as subscribe
     * queue on it in order.
     */
    private fun coap(method: String, args: String) = Answers().also { page.call("MiliSmartModule", method, args, it) }

    @Test
    fun requestSetsTheDevicesLight() {
        val answer = coap("request", """["PUT","coap://127.0.0.1:$port/1.0/light","{\"on\":true}"]""").next()
        println("request PUT /1.0/light -> $answer")
        // fastjson's JSONObject is a Map, so it equals the Kotlin map entry by entry, nested
        // payload included, whatever the key order.
        assertEquals(mapOf("isSuccess" to true, "payload" to mapOf("on" to true)), com.alibaba.fastjson.JSON.parseObject(answer))
    }

    @Test
    fun discoverAnswersEachDeviceThenEndsWithTimeout() {
        System.setProperty("coap.discovery.host", "127.0.0.1")
        System.setProperty("coap.port", "$port")
        val answers = coap("discover", "[1000]")
        answers.expect("""{"isSuccess":true,"payload":{"sn":"GW-1"},"host":"127.0.0.1","port":$port}""")
        // After the last device, discover closes with failure code 255 and msg timeout, given up
        // to 6 s to arrive.
        answers.expect("""{"isSuccess":false,"code":255,"msg":"timeout"}""", 6000)
    }

    @Test
    fun subscribeHearsChangesUntilUnsubscribed() {
        val changes = coap("subscribe", """["coap://127.0.0.1:$port/1.0/light"]""")
        changes.expect("""{"isSuccess":true,"payload":{"on":false}}""")
        // A lower-case method name is accepted too.
        coap("request", """["put","coap://127.0.0.1:$port/1.0/light","{\"on\":true}"]""").next()
        changes.expect("""{"isSuccess":true,"payload":{"on":true}}""")
        page.call("MiliSmartModule", "unsubscribe", """["coap://127.0.0.1:$port/1.0/light"]""")
        changes.expect("""{"isSuccess":true,"payload":{"on":true}}""") // the cancel's own reply, the last
        coap("request", """["PUT","coap://127.0.0.1:$port/1.0/light","{\"on\":false}"]""").next()
        // none sleeps the full second, drains the main looper and then checks the queue, so no
        // notification of the second PUT reached the cancelled subscription.
        assertTrue(changes.none(1000))
    }

    @Test
    fun requestRepliesErrorsWithTheirCodeAndTimesOutWithoutADevice() {
        // The device replies 4.04 for a missing resource; code carries the CoAP code byte, class
        // times 32 plus detail: 4 × 32 + 4 = 132, with msg in dotted form.
        coap("request", """["GET","coap://127.0.0.1:$port/1.0/fan",""]""").expect("""{"isSuccess":false,"code":132,"msg":"4.04"}""")
        // With the endpoint stopped nothing answers, so the next request can only end in the 255
        // timeout, allowed up to 15 s.
        device.stop()
        coap("request", """["GET","coap://127.0.0.1:$port/1.0/light",""]""").expect("""{"isSuccess":false,"code":255,"msg":"timeout"}""", 15_000)
    }

    @Test
    fun permissionChecksAnswerGrantedRationaleAndDenied() {
        // setup() takes the activity through create, start and resume; unlike the class's page,
        // built on the application, this page has the activity as context.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val page = UniPage(activity)
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
        fun check(method: String, args: String) = Answers().also { page.call("MiliSmartModule", method, args, it) }.next()
        assertEquals("true", check("checkPermission", """["android.permission.CAMERA"]"""))
        assertEquals("[true,false]", check("checkPermissions", """[["android.permission.CAMERA","android.permission.RECORD_AUDIO"]]"""))
        // 0 answers a granted permission; the ungranted one gets -1 or -2 below.
        assertEquals("0", check("checkPermissionV2", """["android.permission.CAMERA"]"""))
        // never asked yet: the first check says ask with a rationale, later ones denied
        assertEquals("-1", check("checkPermissionV2", """["android.permission.RECORD_AUDIO"]"""))
        assertEquals("-2", check("checkPermissionV2", """["android.permission.RECORD_AUDIO"]"""))
        activity.packageManager.let { shadowOf(it).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true) }
        // With the shadow package manager's rationale flag set for RECORD_AUDIO, the answer goes
        // back from -2 to -1.
        assertEquals("-1", check("checkPermissionV2", """["android.permission.RECORD_AUDIO"]"""))
    }

    @Test
    fun routerOpensLoginDeviceAddAndSetNetworkScreens() {
        // the runtime's context is the mini-program's activity
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        fun open(method: String, args: String) = Answers().also { UniPage(activity).call("MiliSmartModule", method, args, it) }.next()
        val started = shadowOf(activity)
        assertEquals("true", open("openLogin", "[]"))
        assertEquals("app://device.example/login", started.nextStartedActivity.dataString)
        // Without homeId the call answers false and starts nothing: nextStartedActivity pops
        // intents in start order, and the next one checked has HOME_ID H1.
        assertEquals("false", open("openDeviceAdd", """[{"gatewayId":"GW-1"}]"""))
        assertEquals("true", open("openDeviceAdd", """[{"homeId":"H1","gatewayId":"GW-1"}]"""))
        started.nextStartedActivity.let { assertIntent(it, "mili.intent.action.DEVICE_ADD", "HOME_ID" to "H1", "GATEWAY_ID" to "GW-1") }
        assertEquals("true", open("openDeviceSetNetwork", """[{"homeId":"H1","productId":"P1","categoryCode":"light"}]"""))
        started.nextStartedActivity.let { assertIntent(it, "mili.intent.action.DEVICE_SETNET", "HOME_ID" to "H1", "PRODUCT_ID" to "P1", "CATEGORY_CODE" to "light") }
        // a context that is no Activity starts them in a new task
        fun openFromApp(method: String, args: String) = Answers().also { page.call("MiliSmartModule", method, args, it) }.next()
        // The class's page was built on the default application context, whose shadow records what
        // it starts.
        val app = shadowOf(page.context as Application)
        assertEquals("true", openFromApp("openDeviceAdd", """[{"homeId":"H1"}]"""))
        // The mask tests only the NEW_TASK bit, so other flags on the intent do not matter.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, app.nextStartedActivity.flags and Intent.FLAG_ACTIVITY_NEW_TASK)
        assertEquals("true", openFromApp("openDeviceSetNetwork", """[{"homeId":"H1"}]"""))
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, app.nextStartedActivity.flags and Intent.FLAG_ACTIVITY_NEW_TASK)
    }

    private fun assertIntent(intent: Intent, action: String, vararg extras: Pair<String, String>) {
        assertEquals(action, intent.action)
        // Each key is read as a String extra under the mili.intent.extra. prefix; a missing extra
        // reads as null and fails, while extras not listed go unchecked.
        extras.forEach { (key, value) -> assertEquals(value, intent.getStringExtra("mili.intent.extra.$key")) }
    }
}
