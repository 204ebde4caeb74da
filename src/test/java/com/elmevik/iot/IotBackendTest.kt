/*
 * Runs the user, device and OTA repositories through the Retrofit instance IotServiceProvider
 * builds, pointed at a MockWebServer on loopback. Each test queues JSON answers in order with
 * answer, calls a repository, then reads the recorded requests to check paths, bodies and headers.
 * The stored token is cleared after each test so a login cannot carry over to the next.
 */
package com.elmevik.iot

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.elmevik.app.core.provider.GsonProvider
import com.elmevik.entity.ao.PushAO
import com.elmevik.iot.repository.DeviceRepositoryImpl
import com.elmevik.iot.repository.IotDataStore
import com.elmevik.iot.repository.OtaRepositoryImpl
import com.elmevik.iot.repository.UserRepositoryImpl
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.SocketPolicy
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.slf4j.LoggerFactory

/**
 * The backend calls through the app's Retrofit set-up (IotServiceProvider) against an HTTP server
 * on loopback.
 */
@RunWith(RobolectricTestRunner::class)
class IotBackendTest {
    /**
     * JUnit makes a new instance per test, so each test gets its own started server and base URL.
     */
    private val server = MockWebServer().apply { start() }
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val gson = GsonProvider.provideGson()
    private val iotContext = IotContext(server.url("/").toString())
    private val retrofit = IotServiceProvider.iotRetrofit(iotContext, LoggerFactory.getLogger("test"), gson)

    /**
     * Queued answers are served in order, one per request, with status 200.
     */
    private fun answer(json: String) = server.enqueue(MockResponse().setBody(json))

    @After
    fun stop() = runBlocking {
        server.shutdown()
        // The token is kept in the app's local storage, which outlives this test instance, so it
        // is cleared here.
        UserRepositoryImpl(context, gson, IotServiceProvider.userApi(retrofit), iotContext).clearTokenFromLocal()
    }

    @Test
    fun passwordLoginStoresTheTokenWhichLaterCallsCarryAndRefresh() = runBlocking {
        val users = UserRepositoryImpl(context, gson, IotServiceProvider.userApi(retrofit), iotContext)
        // The user id comes from user_info in the login answer.
        answer("""{"code":0,"data":{"access_token":"a1","refresh_token":"r1","user_info":{"userId":"42"}}}""")
        assertTrue(users.loginByPassword("13800000000", "secret1").isSuccess)
        val login = server.takeRequest()
        assertEquals("/auth/token/phone/password", login.path)
        assertTrue(login.body.readUtf8().contains("\"password\":\"secret1\""))
        assertEquals("42", users.getUserId())

        answer("""{"code":0,"data":{"access_token":"a2","refresh_token":"r2"}}""")
        // Here getToken sends a refresh with the stored refresh token r1 in the query and returns
        // the new access token.
        val refreshed = users.getToken()
        val refresh = server.takeRequest()
        assertTrue(refresh.path!!.startsWith("/auth/oauth2/token?refresh_token=r1"))
        assertEquals("a2", refreshed.data!!.accessToken)
        // the refreshed token keeps the user of the stored one
        assertEquals("42", users.getTokenFromLocal().data!!.userInfo!!.userId)

        answer("""{"code":0}""")
        assertTrue(users.registerPush(PushAO("cid-1")).isSuccess)
        // Later calls send the refreshed access token as a Bearer header.
        assertEquals("Bearer a2", server.takeRequest().getHeader("Authorization"))
    }

    @Test
    fun httpErrorsAndBrokenConnectionsBecomeFailedResults() = runBlocking {
        val users = UserRepositoryImpl(context, gson, IotServiceProvider.userApi(retrofit), iotContext)
        server.enqueue(MockResponse().setResponseCode(500))
        val failed = users.loginBySmsCode("13800000000", "1234")
        // An HTTP 500 becomes a failed result carrying 500 as its code, and isError stays false
        // because the server did answer.
        assertEquals(500, failed.code)
        assertFalse(failed.isError)

        server.enqueue(MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START))
        val broken = users.loginBySmsCode("13800000000", "1234")
        // A dropped connection becomes a failed result with isError set.
        assertTrue(broken.isFailure && broken.isError)
        // Neither failure stores a token.
        assertNull(users.getTokenFromLocal().data)
    }

    @Test
    fun apResultIsPolledUntilTheDeviceHasRegistered() = runBlocking {
        val devices = DeviceRepositoryImpl(IotServiceProvider.productApi(retrofit),
            IotServiceProvider.deviceApi(retrofit), iotContext, IotDataStore(context))
        // The first poll says not registered, with result 0, and the second says registered, with
        // result 1 and device d-9.
        answer("""{"code":0,"data":{"token":"t","result":0,"deviceId":""}}""")
        answer("""{"code":0,"data":{"token":"t","result":1,"deviceId":"d-9"}}""")
        val ro = devices.getApRegisterResult("t")
        assertEquals("d-9", ro.data!!.deviceId)
        // The token is sent in the body with a Bearer prefix.
        assertTrue(server.takeRequest().body.readUtf8().contains("\"token\":\"Bearer t\""))
        // Polling stops at the first registered answer, after two requests.
        assertEquals(2, server.requestCount)
    }

    @Test
    fun otaOffersOnlyANewerVersionThatIsNotIgnored() = runBlocking {
        // The installed version is set to 1.7.1, which each offered versionCode is compared
        // against.
        shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName).versionName = "1.7.1"
        val ota = OtaRepositoryImpl(context, IotServiceProvider.otaApi(retrofit))
        fun latest(version: String) = answer("""{"code":0,"data":{"appVersionInfoId":"1","fileName":"a.apk",
            "versionCode":"$version","frequency":1,"type":1,"packageSize":1,"md5":"","url":"","description":""}}""")
        latest("1.6.9")
        // An older version and the same version are both not offered.
        assertNull(ota.getLatest().data)
        latest("1.7.1")
        assertNull(ota.getLatest().data)
        latest("1.7.10")
        assertEquals("1.7.10", ota.getLatest().data!!.versionCode)
        // takeRequest gives the oldest request, the first getLatest call, whose body asks for type
        // 1.
        assertTrue(server.takeRequest().body.readUtf8().contains("\"type\":1"))
        // An ignored version is not offered again even when it is the newest.
        ota.ignore("1.7.10")
        latest("1.7.10")
        assertNull(ota.getLatest().data)
    }
}
