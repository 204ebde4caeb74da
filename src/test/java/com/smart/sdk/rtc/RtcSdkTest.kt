/*
 * Tests RTCSdk's login session (iotAuth) and call session (iotRTC), and the TrtcModule and
 * trtcvideo plug-in built on them, against RtcCloudStub, whose counters and setters (hits,
 * callStatus, unlocks, token TTLs) show what the SDK asked of it. setUp clears RTCSdk's two static
 * sessions by reflection and calls init again, so each test gets new sessions on this context;
 * tearDown logs out, destroys the call session, undoes RxJava scheduler hooks and puts both TTLs
 * back to 7200 on the shared cloud. waitFor polls for work that finishes asynchronously.
 */
package com.smart.sdk.rtc

import android.content.Context
import android.media.AudioManager
import android.media.RingtoneManager
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.alibaba.fastjson.JSON
import com.elmevik.stub.RtcCloudStub
import com.smart.sdk.rtc.crypto.CipherFactory
import com.smart.sdk.rtc.icloud.client.SdkClient
import com.smart.sdk.rtc.icloud.common.util.SignUtils
import com.smart.sdk.rtc.icloud.entity.ResponseDTO
import com.smart.sdk.rtc.icloud.entity.ResultDTO
import com.smart.sdk.rtc.iotrtc.entity.CallData
import com.smart.sdk.rtc.iotrtc.entity.CallMessage
import com.tencent.trtc.TRTCCloud
import elmevik.uniplugin.trtc.TrtcModule
import elmevik.uniplugin.trtc.TrtcVideo
import io.dcloud.feature.uniapp.UniSDKInstance
import io.dcloud.feature.uniapp.bridge.UniJSCallback
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import retrofit2.HttpException

/**
 * The RTC SDK and its uni-app plug-in against the stub cloud (RtcCloudStub at rtc.cloud.url).
 */
@RunWith(RobolectricTestRunner::class)
class RtcSdkTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * The cloud object is shared by all tests; the stable config signs with the secret registered
     * here, since a re-init with another secret gets 401.
     */
    private val cloud = RtcCloudStub.shared().apply { addApp("YOUR_TX_APP_KEY", "YOUR_TX_APP_SECRET") }
    private val audio = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    @Before
    fun setUp() {
        // RTCSdk keeps its sessions for the process: start each test with new ones on this context
        for (name in listOf("authInstance", "rtcInstance")) {
            // Both fields are static, hence the null receiver.
            RTCSdk::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
        }
        RTCSdk.init(Config.stableBuilder(context).build())
    }

    @After
    fun tearDown() {
        RTCSdk.iotAuth().logout()
        RTCSdk.iotRTC().destroy()
        RxJavaPlugins.reset()
        cloud.setRtcTokenTtl(7200)
        cloud.setAuTokenTtl(7200)
    }

    /**
     * Polls for up to 8 s: each round runs the main looper's pending tasks and sleeps 20 ms, and
     * the assert names what was awaited when time runs out.
     */
    private fun waitFor(what: String, check: () -> Boolean) {
        val end = System.currentTimeMillis() + 8000
        while (!check()) {
            assertTrue("timed out: $what", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun loginRefreshesTokensBeforeExpiryAndLogsOut() {
        val id = cloud.addAccount("alice", "pw-1", null, "1")
        cloud.setRtcTokenTtl(181) // refreshed 180 s before expiry: after one second
        cloud.setAuTokenTtl(1801) // refreshed 1800 s before expiry: after one second
        val auth = RTCSdk.iotAuth()
        assertTrue(auth.login("alice", "pw-1").blockingGet().isSuccessful)
        val first = auth.sdkInfo
        // The TRTC user id is the account id with a tx_ prefix; the other id is the bare account
        // id.
        assertEquals("tx_$id", first.txUserId)
        assertEquals("$id", first.auUserId)
        // Both tokens must have changed, so both refreshes ran.
        waitFor("token refresh") { auth.sdkInfo.txToken != first.txToken && auth.sdkInfo.auToken != first.auToken }

        auth.logout()
        assertNull(auth.loginUser)
        val fetched = cloud.hits("/v1/api/user")
        assertTrue(auth.login("$id").blockingGet().isSuccessful) // the saved token, no request
        // An unchanged /v1/api/user count proves the re-login fetched nothing, and loginUser is
        // back to tx_ plus the id.
        assertEquals(fetched, cloud.hits("/v1/api/user"))
        assertEquals("tx_$id", auth.loginUser)
    }

    @Test
    fun callsStillArriveAfterATokenRefresh() {
        cloud.addDevice("SN-hall", null)
        cloud.setRtcTokenTtl(182) // refreshed 180 s before expiry: within two seconds
        assertTrue(RTCSdk.iotAuth().login("r-refresh").blockingGet().isSuccessful)
        cloud.setRtcTokenTtl(7200)
        val calls = RTCSdk.iotRTC().subscribe().test()
        // With the TTL back at 7200, a refreshed token expires about two hours out; the first one,
        // from a TTL of 182, would fail the one-hour bound, so passing means the refresh happened.
        waitFor("token refresh") { RTCSdk.iotAuth().sdkInfo.expireAt > System.currentTimeMillis() / 1000 + 3600 }
        Thread.sleep(5500) // the long poll made with the old token ends
        val callId = cloud.deviceCall("SN-hall", "r-refresh", null)
        // Exactly one call and no error: the subscription kept working across the token change.
        calls.awaitCount(1).assertNoErrors().assertValueCount(1)
        assertEquals(callId, calls.values()[0].callId)
    }

    @Test
    fun expiredTokenIsFetchedAgainAndRefusedLoginsFail() {
        RxJavaPlugins.setComputationSchedulerHandler { TestScheduler() } // no refresh timer fires
        // A TTL of 0 makes each token expired the moment it is issued.
        cloud.setRtcTokenTtl(0)
        val auth = RTCSdk.iotAuth()
        val fetched = cloud.hits("/v1/api/user")
        auth.login("r-expired").blockingGet()
        auth.logout()
        assertTrue(auth.login("r-expired").blockingGet().isSuccessful)
        // Two fetches for two logins: the expired saved token is not reused after logout.
        assertEquals(fetched + 2, cloud.hits("/v1/api/user"))

        cloud.addAccount("bob", "right", null, "0")
        val token = SdkClient.getInstance().accessToken
        assertEquals(400, assertThrows(HttpException::class.java) { auth.login("bob", "wrong").blockingGet() }.code())
        // A 400 for a wrong password leaves the client's access token as it was.
        assertEquals(token, SdkClient.getInstance().accessToken)

        RTCSdk.init(Config.stableBuilder(context).appSecret("another secret").build())
        assertEquals(401, assertThrows(HttpException::class.java) { auth.login("r-signed").blockingGet() }.code())
    }

    @Test
    fun envelopeCipherAndRequestSigning() {
        val aes = CipherFactory.create("aes")
        val text = """{"callId":"c-1","deviceAlias":"门口机"}"""
        val sealed = aes.encryptString(text)
        assertNotEquals(text, sealed)
        assertEquals(text, aes.decryptString(sealed)) // the zero padding is gone
        assertEquals(text, CipherFactory.create("none").decryptString(text))

        // HMAC-SHA1 in Base64 (RFC 2202 case 2), over the parameters sorted by name
        assertEquals("7/zfauXrL6LSdBbV8YTfnCWafHk=", SignUtils.hmacSha1("what do ya want for nothing?", "Jefe"))
        // signParams sorts by key, so the map given as b then a signs the same string as a=1&b=2.
        assertEquals(SignUtils.hmacSha1("a=1&b=2", "k"), SignUtils.signParams(mapOf("b" to 2, "a" to 1), "k"))
    }

    @Test
    fun callSessionThroughIoTRTC() {
        // The second argument is the unlock password: 1234 opens, 0000 gets the wrong-password
        // message, and unlocks counts only the success.
        cloud.addDevice("SN-door", "1234")
        assertTrue(RTCSdk.iotAuth().login("r-call").blockingGet().isSuccessful)
        val rtc = RTCSdk.iotRTC()
        val calls = rtc.subscribe().test()
        cloud.deliver("r-call", "NotifyApplication", "bm90IGFuIGVudmVsb3Bl") // a bad envelope is dropped
        val callId = cloud.deviceCall("SN-door", "r-call", null)
        calls.awaitCount(1).assertNoErrors().assertValueCount(1)
        val incoming = calls.values()[0]
        assertEquals(callId, incoming.callId)
        // The cloud's status for this call goes 1 on arrival, 2 after accept and 0 after hang-up;
        // the monitoring session below starts at 3 and monitorToTalk moves it to 2.
        assertEquals(1, incoming.callStatus)

        rtc.setCurSession(incoming)
        assertTrue(rtc.accept().blockingGet().isSuccessful)
        assertEquals(2, cloud.callStatus(callId))
        // Accepting enters the TRTC room as tx_ plus the login id and switches the audio to
        // communication mode.
        assertEquals("tx_r-call", TRTCCloud.sharedInstance(context).room.userId)
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.mode)
        rtc.setHandsFree(true)
        assertTrue(audio.isSpeakerphoneOn)
        rtc.setHandsFree(false)
        assertFalse(audio.isSpeakerphoneOn)
        assertTrue(rtc.unlock("SN-door", "1234").blockingGet().isSuccessful)
        assertEquals("开锁密码错误", rtc.unlock("SN-door", "0000").blockingGet().msg)
        assertEquals(1, cloud.unlocks("SN-door"))
        rtc.hangup()
        waitFor("hang-up") { cloud.callStatus(callId) == 0 }
        assertNull(TRTCCloud.sharedInstance(context).room)
        assertFalse(rtc.accept().blockingGet().isSuccessful) // no session left

        val monitored = rtc.monitorDevice(CallData().apply { callTarget = "SN-door" }).blockingGet()
        // monitorDevice gives a ResponseDTO whose data is the new session's CallMessage.
        val session = (monitored as ResponseDTO<*>).data as CallMessage
        assertEquals(3, cloud.callStatus(session.callId))
        // A serial other than the monitored device's is refused; the monitored one succeeds.
        assertFalse(rtc.monitorToTalk("SN-other").blockingGet().isSuccessful)
        assertTrue(rtc.monitorToTalk("SN-door").blockingGet().isSuccessful)
        assertEquals(2, cloud.callStatus(session.callId))
    }

    @Test
    fun uniAppTrtcModuleAndVideo() {
        cloud.addDevice("SN-gate", null)
        // the host app signs in and hands its session to the mini-program (androidTrtcSdkInfo)
        RTCSdk.iotAuth().login("r-uni").blockingGet()
        // The session travels as JSON and the host logs out, so the plug-in has only this text to
        // sign in with through initSdk.
        val sdkInfo = JSON.toJSONString(RTCSdk.iotAuth().sdkInfo)
        RTCSdk.iotAuth().logout()

        val page = UniSDKInstance(context)
        val module = page.requireNativePlugin("TrtcModule") as TrtcModule
        val answers = mutableListOf<Any?>()
        // Collects every answer in arrival order, kept alive or not; answer() waits for one and
        // removes the oldest.
        val js = object : UniJSCallback {
            override fun invoke(data: Any?) { answers += data }
            override fun invokeAndKeepAlive(data: Any?) { answers += data }
        }
        fun answer(what: String): Any? { waitFor(what) { answers.isNotEmpty() }; return answers.removeAt(0) }

        page.callMethod(module, "initSdk", JSON.toJSONString(listOf("stable", sdkInfo)))
        page.callMethod(module, "subscribe", "[]", js)
        val video = page.createComponent("trtcvideo", null) as TrtcVideo
        val callId = cloud.deviceCall("SN-gate", "r-uni", null)
        val incoming = answer("incoming call") as CallMessage
        assertEquals(callId, incoming.callId)
        page.callMethod(module, "setCurrentSession", "[${JSON.toJSONString(incoming)}]")

        var ring: ShadowMediaPlayer? = null
        // The create listener hands over each new player's shadow so the ringtone's state can be
        // read; the shadow player needs media info for its data source, given here as 1000 ms for
        // the default ringtone.
        ShadowMediaPlayer.setCreateListener { _, shadow -> ring = shadow }
        val ringtone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, ringtone), ShadowMediaPlayer.MediaInfo(1000, 0))
        page.callMethod(module, "playBackgroundSoundEffect", "[]")
        assertEquals(ShadowMediaPlayer.State.STARTED, ring!!.state)
        page.callMethod(module, "acceptTalk", "[]")
        // Accepting the talk releases the ringtone player, leaving it in END.
        assertEquals(ShadowMediaPlayer.State.END, ring!!.state)
        waitFor("accepted") { cloud.callStatus(callId) == 2 }
        val engine = TRTCCloud.sharedInstance(context)
        // The device's TRTC user id is dev_ plus its serial; once its video is available, the
        // trtcvideo view shows that user.
        engine.remoteUserVideoAvailable("dev_SN-gate", true)
        assertEquals("dev_SN-gate", video.hostView.userId)
        page.callMethod(module, "handFreeOpen", "[]")
        assertTrue(audio.isSpeakerphoneOn)
        page.callMethod(module, "handFreeClose", "[]")
        assertFalse(audio.isSpeakerphoneOn)
        // SN-gate was added with no password and an empty one opens it; the answer is the success
        // message as a plain string.
        page.callMethod(module, "onOpenLock", """["lock-1", "SN-gate", ""]""", js)
        assertEquals("开锁成功", answer("unlock"))

        page.callMethod(module, "onHangUp", "[]")
        waitFor("hang-up") { cloud.callStatus(callId) == 0 }
        // Runs queued main-looper work so the hang-up handling completes before the engine is
        // compared.
        shadowOf(Looper.getMainLooper()).idle()
        assertNotSame(engine, TRTCCloud.sharedInstance(context)) // TRTCReceiver destroyed the session

        page.callMethod(module, "monitorDevice", """[{"sn":"SN-gate","userName":"u","projectId":"7","deviceName":"Gate"}]""", js)
        assertTrue((answer("monitor") as ResultDTO).isSuccessful)
        page.callMethod(module, "monitorToTalk", """["SN-gate"]""", js)
        assertTrue((answer("monitor to talk") as ResultDTO).isSuccessful)
        page.callMethod(module, "monitorDevice", """[""]""", js)
        // An empty device argument cannot be parsed, and the answer's msg says so.
        assertEquals("设备信息解析失败", (answer("bad device") as ResultDTO).msg)
        module.onActivityDestroy()
    }
}
