package com.elmevik.uniapp.bridge

import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import com.elmevik.entity.event.DeviceAddEvent
import com.elmevik.entity.event.LogoutEvent
import com.elmevik.entity.event.NavIndexEvent
import com.elmevik.push.GTReceiveService
import com.elmevik.push.PushClickEvent
import com.elmevik.smarthome.App
import com.elmevik.smarthome.MainActivity
import com.elmevik.stub.BackendStub
import com.elmevik.stub.RtcCloudStub
import com.elmevik.unisdk.AuMPSDK
import com.google.gson.Gson
import com.igexin.sdk.GTIntentService
import com.smart.sdk.rtc.RTCSdk
import com.videogo.openapi.EZOpenSDK
import elmevik.uniplugin.trtc.CloudSdk
import io.dcloud.feature.sdk.DCUniMPSDK
import io.dcloud.feature.unimp.DCUniMPJSCallback
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.net.ServerSocket
import java.util.concurrent.TimeUnit.MILLISECONDS
import java.util.concurrent.TimeUnit.SECONDS
import kotlinx.coroutines.runBlocking
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import org.robolectric.shadows.ShadowLooper

/**
 * The mini-program bridge as App.onCreate starts it with the real Hilt component: the mini-programs
 * are played by the DCloud runtime stand-in, the backend by BackendStub, the community cloud by
 * RtcCloudStub. The app starts lazily, after iot.host points at the backend.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class UniBridgeTest {
    companion object {
        private const val HOME = "__UNI__XXXXXXX"
        private const val COMMUNITY = "__UNI__APP_ID_PLACEHOLDER"
        private const val PHONE = "13900000001"
        private val host by lazy { "http://127.0.0.1:${BackendStub.start(0)}/" }
        private val pomCloudUrl = System.getProperty("rtc.cloud.url")
        private val cloudPort = ServerSocket(0).use { it.localPort } // a cloud of its own: no other test's port
        private val cloud by lazy { RtcCloudStub(cloudPort).apply { addApp("YOUR_TX_APP_KEY", "YOUR_TX_APP_SECRET") } }
        private var accounts = 0
    }

    private val sdk = DCUniMPSDK.getInstance()
    private val reply = DCUniMPJSCallback()
    private lateinit var app: App
    private lateinit var main: ActivityController<MainActivity>
    private val users get() = main.get().userRepository

    @Before
    fun start() {
        System.setProperty("iot.host", host)
        System.setProperty("rtc.cloud.url", "http://127.0.0.1:$cloudPort/")
        // the RTC SDK and its plug-in keep their sessions for the process: new ones at this cloud
        listOf(RTCSdk::class.java to "authInstance", RTCSdk::class.java to "rtcInstance", CloudSdk::class.java to "cloudAuth")
            .forEach { (type, name) -> type.getDeclaredField(name).apply { isAccessible = true }.set(null, null) }
        app = ApplicationProvider.getApplicationContext()
        main = Robolectric.buildActivity(MainActivity::class.java).create()
        ShadowLooper.idleMainLooper() // the bridge starts listening on the main thread
    }

    @After
    fun stop() {
        main.destroy()
        EventBus.getDefault().unregister(app.uniBridgeService)
        EventBus.getDefault().unregister(main.get().pushClient)
        listOf(HOME, COMMUNITY).forEach { AuMPSDK.instance.closeMP(it) }
        runBlocking { users.clearTokenFromLocal() }
        System.setProperty("rtc.cloud.url", pomCloudUrl)
    }

    private fun waitFor(check: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!check()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            ShadowLooper.idleMainLooper(10, MILLISECONDS)
            Thread.sleep(10)
        }
    }

    /** What the backend stand-in prints while [run] runs; [run] sees it so far. */
    private fun log(run: (printed: ByteArrayOutputStream) -> Unit): String {
        val out = System.out
        val text = ByteArrayOutputStream()
        System.setOut(PrintStream(text, true))
        try { run(text) } finally { System.setOut(out) }
        return text.toString()
    }

    private fun login() = runBlocking {
        val sms = log { runBlocking { users.getSmsCode(PHONE) } }
        assertTrue(users.loginBySmsCode(PHONE, Regex("""\[sms] $PHONE code (\d{4})""").find(sms)!!.groupValues[1]).isSuccess)
    }

    /** Signs in, opens the home mini-program and waits until the community side has signed in too. */
    private fun communitySignedIn(isTrtc: String = "0"): Int {
        login()
        val id = cloud.addAccount("bridge-${accounts++}", "pw", users.getAccessToken(), isTrtc)
        EventBus.getDefault().post(NavIndexEvent())
        // signed in once the bridge listens for the intercom's hang-up
        waitFor { shadowOf(app).registeredReceivers.any { it.intentFilter.hasAction(CloudSdk.ACTION_HANGUP) } }
        return id
    }

    @Test
    fun appStartListensToTheHomeMiniProgramWhichGetsTheUsersToken() {
        login()
        EventBus.getDefault().post(NavIndexEvent())
        val token = "userId=${users.getUserId()}&token=${users.getAccessToken()}"
        assertEquals("pages/index/index?$token", sdk.getUniMP(HOME)!!.configuration.path)

        sdk.sendNativeEvent(HOME, "event_app_token_get", "{}", reply)
        waitFor { reply.replies.isNotEmpty() }
        assertEquals(mapOf("userId" to users.getUserId(), "token" to users.getAccessToken()),
            Gson().fromJson(reply.replies[0] as String, Map::class.java))
    }

    @Test
    fun homeOpensTheCommunityMiniProgramWhichClosesBackToTheHomeTab() {
        val id = communitySignedIn()
        sdk.sendNativeEvent(HOME, "event_app_openuniapp", """{"uniappId":"communityHome"}""", reply)
        waitFor { sdk.getUniMP(COMMUNITY) != null }
        val extra = sdk.getUniMP(COMMUNITY)!!.configuration.extraData
        assertEquals("h-dock-home", extra.getString("target"))
        assertTrue(extra.getString("loginInfo").contains("\"id\":$id"))

        sdk.sendNativeEvent(COMMUNITY, "event_app_common_close", "{}", reply)
        waitFor { reply.replies.size == 2 }
        assertNull(sdk.getUniMP(COMMUNITY))
        val switch = sdk.getUniMP(HOME)!!.receivedEvents.single()
        assertEquals(listOf("event_uni_switchtab", """{"tab":0}"""), switch.map { it.toString() })
    }

    @Test
    fun homeMiniProgramOpensDeviceAddAndSetNetworkInTheApp() {
        EventBus.getDefault().post(NavIndexEvent())
        sdk.sendNativeEvent(HOME, "page_app_device_add", """{"homeId":"7","gatewayId":"g1"}""", reply)
        waitFor { reply.replies.size == 1 }
        main.newIntent(shadowOf(app).nextStartedActivity)
        assertEquals("pages/activator/sub", main.get().routerContext.route)
        assertEquals("g1", main.get().activateContext.gatewayId)

        sdk.sendNativeEvent(HOME, "page_app_config_network", """{"homeId":"7","productId":"0MLAB12"}""", reply)
        waitFor { reply.replies.size == 2 }
        main.newIntent(shadowOf(app).nextStartedActivity)
        assertEquals("pages/product/guide", main.get().routerContext.route)
        assertEquals("AB12", main.get().activateContext.categoryCode)
    }

    @Test
    fun loginFromTheHomeMiniProgramClearsTheTokenAndOpensTheAppsLoginLink() {
        login()
        EventBus.getDefault().post(NavIndexEvent())
        sdk.sendNativeEvent(HOME, "page_app_login", "{}", reply)
        waitFor { reply.replies.isNotEmpty() }
        assertNull(sdk.getUniMP(HOME))
        assertFalse(runBlocking { users.getTokenFromLocal() }.isSuccess)
        val link = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, app.packageManager.resolveActivity(link, 0)?.activityInfo?.name)
    }

    @Test
    fun thirdPartyInitSignsTheEzvizSdkInWithTheBackendsToken() {
        login()
        EventBus.getDefault().post(NavIndexEvent())
        EZOpenSDK.getInstance()?.setAccessToken(null)
        sdk.sendNativeEvent(HOME, "event_app_thirdsdk_init", """{"ys":true}""", reply)
        waitFor { reply.replies.isNotEmpty() }
        assertEquals(EZOpenSDK.ERROR_OFFLINE_NOT_ADDED, EZOpenSDK.getInstance().probeDeviceInfo("C10000001", "CS-C6").errorCode)
    }

    @Test
    fun deviceAddRefreshesTheHomeListAndASearchStartsAScan() {
        listOf(DeviceAddEvent.success("d1"), DeviceAddEvent.search(), DeviceAddEvent.cancel())
            .forEach { EventBus.getDefault().post(it) }
        assertEquals(listOf("event_uni_device_list", "event_uni_scan"), sdk.getUniMP(HOME)!!.receivedEvents.map { it[0] })
    }

    @Test
    fun pushIsRetriedForNineSecondsUntilTheHomeMiniProgramOpens() {
        EventBus.getDefault().post(PushClickEvent("""{"n":1}"""))
        ShadowLooper.idleMainLooper(10, SECONDS)
        EventBus.getDefault().post(PushClickEvent("""{"n":2}"""))
        ShadowLooper.idleMainLooper(3, SECONDS)
        EventBus.getDefault().post(NavIndexEvent())
        ShadowLooper.idleMainLooper(300, MILLISECONDS)
        assertEquals(listOf("event_uni_push", """{"n":2}"""), sdk.getUniMP(HOME)!!.receivedEvents.single().toList())
    }

    @Test
    fun communityPushOpensTheCallAndLogoutSignsTheCommunitySideOut() {
        val id = communitySignedIn()
        cloud.addDevice("SN-bridge", "1234")
        cloud.deviceCall("SN-bridge", "$id", null)
        val content = """{"comeFrom":"community","mark":"device","productId":"p1","sn":"SN-bridge","deviceName":"门口机"}"""
        EventBus.getDefault().post(PushClickEvent("""{"content":$content}"""))
        waitFor { sdk.getUniMP(COMMUNITY) != null }
        val call = sdk.getUniMP(COMMUNITY)!!.configuration
        assertTrue(call.path, call.path.startsWith("pages/index/index?data=") && call.path.contains("SN-bridge"))
        assertEquals("h-call-rtc", call.extraData.getString("target"))
        assertTrue(sdk.getUniMP(HOME)!!.receivedEvents.isEmpty())

        EventBus.getDefault().post(LogoutEvent())
        assertNull(RTCSdk.iotAuth().loginUser)
        assertNull(sdk.getUniMP(COMMUNITY))
    }

    @Test
    fun intercomCallOpensTheCommunityMiniProgramWithTheCall() {
        val id = communitySignedIn(isTrtc = "1")
        val callId = cloud.deviceCall("SN-ring", "$id", null)
        waitFor { sdk.getUniMP(COMMUNITY)?.receivedEvents?.isNotEmpty() == true }
        val (event, data) = sdk.getUniMP(COMMUNITY)!!.receivedEvents.single()
        assertEquals("event_uni_device_call", event)
        assertTrue(data.toString().contains(callId))
        assertTrue(sdk.getUniMP(COMMUNITY)!!.configuration.path.contains(callId))
        EventBus.getDefault().post(LogoutEvent())
        // signed in again, calls still arrive
        val next = communitySignedIn(isTrtc = "1")
        waitFor { RTCSdk.iotAuth().loginUser != null }
        val again = cloud.deviceCall("SN-ring", "$next", null)
        waitFor { sdk.getUniMP(COMMUNITY)?.configuration?.path?.contains(again) == true }
        EventBus.getDefault().post(LogoutEvent())
    }

    @Test
    fun splashRegistersThePushClientIdAndATransmittedMessageReachesHome() {
        login()
        runBlocking { users.setAgree(true) }
        main.start().postCreate(null).resume().visible()
        waitFor { shadowOf(app).peekNextStartedService() != null }
        val started = shadowOf(app).nextStartedService
        val cid = started.getStringExtra(GTIntentService.EXTRA_CLIENT_ID)
        log { printed ->
            Robolectric.buildService(GTReceiveService::class.java, started).create().startCommand(0, 1)
            waitFor { "[push] $PHONE client $cid" in printed.toString() }
        }

        val message = Intent().putExtra(GTIntentService.EXTRA_PAYLOAD, """{"title":"门铃"}""".toByteArray())
        Robolectric.buildService(GTReceiveService::class.java, message).create().startCommand(0, 2)
        waitFor { sdk.getUniMP(HOME)!!.receivedEvents.isNotEmpty() }
        assertEquals(listOf("event_uni_push", """{"title":"门铃"}"""), sdk.getUniMP(HOME)!!.receivedEvents.single().toList())
    }
}
