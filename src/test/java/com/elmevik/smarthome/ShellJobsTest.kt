/*
 * Tests drive MainActivity through AppDriver: each test sets the stored agreement and token,
 * launches the activity, clicks texts and checks the NavHostController's current route. Before
 * each test the instance registers itself on the default EventBus and records every NavIndexEvent,
 * PushClickEvent and PermissionResultEvent in posted; the @After step closes the activity,
 * unregisters and resets the stored preferences. Intents with device actions or deep links choose
 * the start page and fill the activity's activateContext. Events posted on the bus stand in for
 * the app's own pages to trigger permission requests, finishing and the push service.
 */
package com.elmevik.smarthome

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Process
import android.webkit.WebView
import com.elmevik.activator.entity.QrCode
import com.elmevik.app.core.app.BaseApp
import com.elmevik.app.core.app.appHolder
import com.elmevik.entity.event.DeviceAddEvent
import com.elmevik.entity.event.NavIndexEvent
import com.elmevik.entity.event.PermissionRequestEvent
import com.elmevik.entity.event.PermissionResultEvent
import com.elmevik.push.GTReceiveService
import com.elmevik.push.PushClickEvent
import com.elmevik.smarthome.AppDriver.click
import com.elmevik.smarthome.AppDriver.idle
import com.elmevik.smarthome.AppDriver.later
import com.elmevik.smarthome.AppDriver.launch
import com.elmevik.smarthome.AppDriver.route
import com.elmevik.smarthome.AppDriver.shows
import com.elmevik.smarthome.AppDriver.stored
import com.elmevik.smarthome.router.navError
import com.elmevik.smarthome.router.navWeb
import io.dcloud.feature.sdk.DCUniMPSDK
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowProcess
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
class ShellJobsTest {
    /** The events the app posts, as a subscriber on its bus sees them. */
    val posted = mutableListOf<Any>()
    /**
     * EventBus picks the handler by parameter type, so only these three event types are recorded.
     */
    @Subscribe fun on(e: NavIndexEvent) { posted += e }
    @Subscribe fun on(e: PushClickEvent) { posted += e }
    @Subscribe fun on(e: PermissionResultEvent) { posted += e }

    @Before fun listen() = EventBus.getDefault().register(this)

    /**
     * Preferences persist across tests in this JVM, so the agreement and token are reset after
     * each test.
     */
    @After fun forget() {
        AppDriver.close()
        EventBus.getDefault().unregister(this)
        stored(agreed = false, token = null)
    }

    @Test
    fun startShowsTheAgreementThenLoginOrHomeAndDisagreeEndsTheProcess() {
        // Not agreed and no token: the splash shows the agreement, and agreeing leads to the login
        // page.
        stored(agreed = false, token = null)
        val activity = launch().get()
        assertEquals("pages/splash", route(activity))
        assertTrue(shows("服务协议及隐私保护"))
        click("同意")
        assertEquals("pages/login", route(activity))
        assertTrue(shows("首次登录会自动创建星禾账号"))

        // With a stored token, agreeing posts NavIndexEvent instead of routing, and the route
        // stays on the splash.
        stored(agreed = false, token = """{"access_token":"a-token","refresh_token":"r","user_id":"7"}""")
        val second = launch().get()
        click("同意")
        assertTrue(AppDriver.until { posted.any { it is NavIndexEvent } })
        assertEquals("pages/splash", route(second))
        // the uni-app bridge App started opens the home mini-program
        assertTrue(DCUniMPSDK.getInstance().getUniMP("__UNI__XXXXXXX").isRuning)

        stored(agreed = false, token = null)
        launch()
        // Declining kills the app's own process.
        click("不同意")
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))
    }

    @Test
    fun aClosedActivityIsNoLongerCurrentAndACrashGoesOnToThePlatformsHandler() {
        val app = RuntimeEnvironment.getApplication() as BaseApp
        launch()
        AppDriver.close()
        assertNull(app.currentActivity)

        val before = Thread.getDefaultUncaughtExceptionHandler()
        val handed = mutableListOf<Throwable>()
        // Installed before the extra BaseApp is created, so its onCreate wraps this collector as
        // the handler it hands crashes on to.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> handed += e }
        try {
            object : BaseApp() { init { attachBaseContext(app); onCreate() } }
            val crash = IllegalStateException("a page's")
            Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), crash)
            assertEquals(listOf(crash), handed)
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before)
            // Restores appHolder to the test application, which creating the extra BaseApp can
            // replace.
            appHolder = app
        }
    }

    /**
     * Targets MainActivity explicitly, as the system delivers a resolved intent; the extras are
     * string pairs.
     */
    private fun intent(action: String, vararg extras: Pair<String, String>) =
        Intent(action).setClass(RuntimeEnvironment.getApplication(), MainActivity::class.java).apply {
            extras.forEach { putExtra(it.first, it.second) }
        }

    @Test
    fun deviceIntentsReachTheirPagesAfterTheSplash() {
        stored(agreed = true, token = null)
        // Launched without a gateway id, the add intent lands on the category selection.
        val add = launch(intent("mili.intent.action.DEVICE_ADD", "mili.intent.extra.HOME_ID" to "1")).get()
        assertEquals("pages/category/select", route(add))
        val sub = launch(intent("mili.intent.action.DEVICE_ADD", "mili.intent.extra.HOME_ID" to "1",
            "mili.intent.extra.GATEWAY_ID" to "gw-1")).get()
        assertEquals("pages/activator/sub", route(sub))
        // A gateway id routes to the sub-device activator with a timeout of 300.
        assertEquals(300, sub.activateContext.timeout)
        val setNet = launch(intent("mili.intent.action.DEVICE_SETNET", "mili.intent.extra.HOME_ID" to "1",
            "mili.intent.extra.PRODUCT_ID" to "0MLGW0000103", "mili.intent.extra.CATEGORY_CODE" to "GW01")).get()
        assertEquals("pages/product/guide", route(setNet))
        assertEquals("GW01", setNet.activateContext.categoryCode)
        // The given category code limits the add process to ble.
        assertEquals(listOf("ble"), setNet.activateContext.addProcess)
        // without CATEGORY_CODE the category is the product id's characters 3 to 6
        val cut = launch(intent("mili.intent.action.DEVICE_SETNET", "mili.intent.extra.PRODUCT_ID" to "0MLGW0000103")).get()
        assertEquals("GW00", cut.activateContext.categoryCode)
        // a later add starts clean
        val again = launch(intent("mili.intent.action.DEVICE_ADD", "mili.intent.extra.HOME_ID" to "1")).get()
        // The add process set by the earlier SETNET intent is cleared for a new add.
        assertEquals(null, again.activateContext.addProcess)
    }

    @Test
    fun deepLinksReachTheirPagesAndAPayloadPostsAPushClick() {
        stored(agreed = true, token = null)
        // The path after the host selects the route.
        val view = { path: String -> Intent(Intent.ACTION_VIEW, Uri.parse("app://device.example$path")) }
        val controller = launch(view("/login").putExtra("payload", """{"id":1}"""))
        val activity = controller.get()
        assertEquals("pages/login", route(activity))
        // The push click is not posted at launch; later(1000) moves the clock past the delay
        // before it appears.
        assertFalse(posted.any { it is PushClickEvent })
        later(1000)
        assertEquals("""{"id":1}""", (posted.single { it is PushClickEvent } as PushClickEvent).payload)
        // A new intent on the running activity re-routes it without a new launch.
        controller.newIntent(view("/category/select")); idle()
        assertEquals("pages/category/select", route(activity))
        activity.activateContext.gatewayId = "gw-1" // the sub-device page adds under a chosen gateway
        controller.newIntent(view("/subdevice/add").putExtra("payload", """{"id":2}""")); idle()
        assertEquals("pages/activator/sub", route(activity))
        // The second payload adds one more click event, giving two in total.
        assertEquals(2, posted.count { it is PushClickEvent })
    }

    /** Native graphics: the legacy text layout puts every tap at an end of the text, outside the links. */
    @Test @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun agreementLinksOpenTheWebPageAndBackLeavesTheErrorPage() {
        stored(agreed = false, token = null)
        val activity = launch().get()
        // Taps the characters of the link inside the agreement text rather than the text's centre.
        AppDriver.tapText("《示例用户协议》", "《示例用户协议》")
        assertEquals("pages/web?url={url}", route(activity))
        val web = AppDriver.views(activity).filterIsInstance<WebView>().single()
        assertEquals("https://law.example:30900/app/law/user_agreement.html", shadowOf(web).lastLoadedUrl)

        // Back from the error page returns to the web page beneath it.
        AppDriver.nav(activity).navError(); idle()
        assertEquals("pages/error", route(activity))
        activity.onBackPressedDispatcher.onBackPressed(); idle()
        assertEquals("pages/web?url={url}", route(activity))
        // an address with a query of its own reaches the page whole
        val url = "https://law.example:30900/app/law/user_agreement.html?lang=zh&v=2"
        // The web page must load this exact URL, query included.
        AppDriver.nav(activity).navWeb(url); later(1000)
        assertTrue(AppDriver.views(activity).filterIsInstance<WebView>().any { shadowOf(it).lastLoadedUrl == url })
    }

    /** Each route's page composes with the view model hiltViewModel() gives it. */
    @Test
    fun everyRouteReachesItsPage() {
        stored(agreed = true, token = null)
        // The DEVICE_ADD launch gives the activity a home id for the pages that need one.
        val activity = launch(intent("mili.intent.action.DEVICE_ADD", "mili.intent.extra.HOME_ID" to "1")).get()
        val nav = AppDriver.nav(activity)
        // what choosing a product on the category page leaves for the guide and activator pages
        activity.activateContext.apply { categoryCode = "GW01"; productId = "0MLGW0000103"; gatewayId = "gw-1"
            qrcode = QrCode.YS7("1", "E12345678", "ABCDEF", "CS-C6N") }
        for (path in listOf("pages/password/forget", "pages/product/guide", "pages/wifi/select",
            "pages/wifi/faq", "pages/activator/gw", "pages/gateway/select", "pages/product/guide/ap", "pages/activator/ap",
            "pages/homes/1/devices/d1?deviceName=lamp&roomId=2", "pages/qr/decoder", "pages/activator/ez/guide",
            "pages/activator/ez")) {
            nav.navigate(path); idle()
            // Compares only the route's fixed prefix: for the devices path, substringBefore("/1/")
            // leaves "pages/homes", and paths without a query or "/1/" are compared whole.
            assertTrue(path, nav.currentDestination!!.route!!.startsWith(path.substringBefore("/1/").substringBefore('?')))
        }
    }

    @Test
    fun mainActivityAsksPermissionsAndEndsOnDeviceAddAndHome() {
        stored(agreed = true, token = null)
        val controller = launch()
        val activity = controller.get()
        EventBus.getDefault().post(PermissionRequestEvent(Manifest.permission.CAMERA)); idle()
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), request.requestedPermissions.toList())
        // Result 0 is PackageManager.PERMISSION_GRANTED; answering the request must post a
        // PermissionResultEvent.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(0)); idle()
        assertTrue(posted.any { it is PermissionResultEvent })

        EventBus.getDefault().post(DeviceAddEvent.cancel())
        // The post is delivered synchronously, so the activity is finishing at once.
        assertTrue(activity.isFinishing)

        val home = launch().get()
        EventBus.getDefault().post(NavIndexEvent())
        // NavIndexEvent starts GTReceiveService right away, but the activity finishes only after
        // about two seconds of the looper's clock.
        assertEquals(GTReceiveService::class.java.name,
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedService.component!!.className)
        assertFalse(home.isFinishing)
        later(2000)
        assertTrue(home.isFinishing)
    }
}
