/*
 * Tests the app's update offer, with the app at 1.7.1. One test starts the whole app from a deep
 * link without signing in against BackendStub, confirms the offer and checks the installer intent
 * and the downloaded file. The others build OtaRepositoryImpl on a MockWebServer, where every call
 * to latest queues exactly one answer, and drive OtaViewModel by idling the main looper. The
 * download URL points back at the same server, so a download takes the next queued response after
 * the version answer.
 */
package com.elmevik.smarthome.page.ota

import android.content.Intent
import android.net.Uri
import com.elmevik.app.core.provider.GsonProvider
import com.elmevik.iot.IotContext
import com.elmevik.iot.IotServiceProvider
import com.elmevik.iot.repository.OtaRepositoryImpl
import com.elmevik.smarthome.AppUi
import com.elmevik.smarthome.AppUi.click
import com.elmevik.smarthome.AppUi.waitForText
import com.elmevik.stub.BackendStub
import java.io.File
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.SocketPolicy
import org.junit.After
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import org.slf4j.LoggerFactory

/** The app-update offer (the app is 1.7.1). */
@RunWith(RobolectricTestRunner::class)
class OtaJobsTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun backend() {
            // Both are set before the app starts; iot.host takes the port BackendStub.start
            // picked.
            System.setProperty("backend.ota", "true")
            System.setProperty("iot.host", "http://127.0.0.1:${BackendStub.start(0)}/")
        }

        @JvmStatic
        @AfterClass
        fun noBackend() {
            // Cleared so that test classes run later in the same JVM do not reach this backend.
            System.clearProperty("iot.host")
        }
    }

    private val app = RuntimeEnvironment.getApplication()

    @After
    fun stop() = AppUi.stop()

    @Test
    fun theBackendsNewerVersionIsOfferedOverTheAppAndConfirmHandsItsPackageToTheInstaller() {
        AppUi.start(Intent(Intent.ACTION_VIEW, Uri.parse("app://device.example/login")), signIn = false)
        waitForText("修复已知问题，优化配网体验。") // the backend's 1.7.2
        click("确认")
        waitForText("升级中...")
        // The download runs off the main thread, so the test polls until an activity has been
        // started on the application.
        AppUi.waitFor("the installer") { shadowOf(app).peekNextStartedActivity() != null }
        val install = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        assertEquals("content://com.elmevik.smarthome.fileprovider/ota/smarthome-1.7.2.apk", install.data.toString())
        assertTrue(install.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        // The file handed to the installer is byte for byte the stub's file, stored under the
        // external cache's ota directory.
        assertArrayEquals(File("stubs/data/files/smarthome-1.7.2.apk").readBytes(),
            File(app.externalCacheDir, "ota/smarthome-1.7.2.apk").readBytes())
    }

    private val server = MockWebServer()
    private val repository by lazy {
        val retrofit = IotServiceProvider.iotRetrofit(IotContext(server.url("/").toString()), LoggerFactory.getLogger("test"),
            GsonProvider.provideGson())
        OtaRepositoryImpl(app, IotServiceProvider.otaApi(retrofit))
    }

    /**
     * Queues one version answer; by default its url is the same server's /a.apk, so a confirm
     * downloads from the next queued response.
     */
    private fun latest(version: String, frequency: Int = 1, url: String = server.url("/a.apk").toString()) =
        server.enqueue(MockResponse().setBody("""{"code":0,"msg":"SUCCESS","data":{"appVersionInfoId":"1","type":1,
            "versionCode":"$version","fileName":"a.apk","url":"$url","frequency":$frequency,"description":"new"}}"""))

    /**
     * Consumes one queued answer and is true only when getLatest keeps the version as an offer.
     */
    private fun offered(version: String, frequency: Int = 1) = runBlocking {
        latest(version, frequency)
        repository.getLatest().data != null
    }

    @Test
    fun onlyANewerVersionNumberByNumberIsOffered() {
        assertEquals(listOf(true, true, true, true, false, false, false, false),
            listOf("1.7.2", "1.10.0", "2.0-beta", "1.7.1.1", "1.7.1", "1.7.0", "1.7", "0.9.9").map { offered(it) })
    }

    private fun offer(frequency: Int): OtaViewModel {
        latest("1.7.2", frequency)
        val vm = OtaViewModel(repository, LoggerFactory.getLogger("test"))
        // The view model's fetch completes only while the main looper is idled, so the looper is
        // idled until show turns true.
        AppUi.waitFor("the offer", run = { ShadowLooper.idleMainLooper() }) { vm.show.value }
        return vm
    }

    /**
     * Twenty rounds of idling with 10 ms sleeps, giving work begun by cancel time to finish before
     * the next query.
     */
    private fun settle() = repeat(20) { ShadowLooper.idleMainLooper(); Thread.sleep(10) }

    @Test
    fun cancelPutsTheOfferOffForTheDaysItsFrequencySaysAndIgnoreForGood() {
        // After a cancel, the same version with frequency 0 is held back, while with frequency 1
        // it is offered again.
        offer(0).cancel()
        settle()
        assertFalse(offered("1.7.2", 0)) // daily: not again today
        assertTrue(offered("1.7.2", 1)) // every time
        // With ignore set, the cancel keeps 1.7.2 from being offered even at frequency 1.
        offer(1).apply { ignore.value = true }.cancel()
        settle()
        assertFalse(offered("1.7.2", 1))
    }

    @Test
    fun aFailedDownloadIsToldAndTheOfferStays() {
        val vm = offer(1)
        // The version answer is already used up, so this 404 answers the download request.
        server.enqueue(MockResponse().setResponseCode(404))
        vm.confirm()
        AppUi.waitFor("the download", run = { ShadowLooper.idleMainLooper() }) { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("下载失败", ShadowToast.getTextOfLatestToast())
        assertFalse(vm.upgrade.value)
        assertTrue(vm.show.value)
        // so is one whose link drops midway
        ShadowToast.reset()
        // A 100,000-byte body whose connection drops partway through.
        server.enqueue(MockResponse().setBody("x".repeat(100_000)).setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY))
        vm.confirm()
        AppUi.waitFor("the dropped download", run = { ShadowLooper.idleMainLooper() }) { ShadowToast.getTextOfLatestToast() != null }
        assertFalse(vm.upgrade.value)
    }
}
