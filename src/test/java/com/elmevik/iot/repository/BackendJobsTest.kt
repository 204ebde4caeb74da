/*
 * Tests run the app's user, device and OTA repositories, built through IotServiceProvider, against
 * a BackendStub server on a loopback port. One IotContext is shared by both repositories, so a
 * login through users stores the access token that later device calls carry. SMS codes are not
 * returned to the app; smsCode captures them from the server's console output. Tests that need a
 * signed-in user call login first, and the @After step clears the stored token so each test starts
 * signed out. Expected category, guide and room data is read from stubs/data/catalogue.json rather
 * than written into the asserts.
 */
package com.elmevik.iot.repository

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.elmevik.app.core.entity.RO
import com.elmevik.app.core.provider.GsonProvider
import com.elmevik.app.core.retrofit.DownloadStatus
import com.elmevik.app.core.retrofit.OkDownload
import com.elmevik.entity.ao.DeviceConfirmAO
import com.elmevik.entity.ao.DeviceRegisterAO
import com.elmevik.entity.ao.DeviceRoomAO
import com.elmevik.entity.ao.EZIpcAddAO
import com.elmevik.entity.ao.PasswordSetAO
import com.elmevik.entity.constant.NetworkMode
import com.elmevik.iot.IotContext
import com.elmevik.iot.IotServiceProvider
import com.elmevik.stub.BackendStub
import com.google.gson.JsonParser
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream
import java.security.MessageDigest
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.last
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.slf4j.LoggerFactory

/**
 * The app's repositories, wired as IotServiceProvider wires them, against the backend stand-in
 * (stubs/com/elmevik/stub/BackendStub.java) on loopback.
 */
@RunWith(RobolectricTestRunner::class)
class BackendJobsTest {
    companion object {
        /**
         * Kept in the companion so every test instance shares one server; port 0 lets start pick a
         * free port, whose number it returns and which becomes the base URL.
         */
        private val host by lazy { "http://127.0.0.1:${BackendStub.start(0)}/" }
    }

    private val context: Context = ApplicationProvider.getApplicationContext()
    private val gson = GsonProvider.provideGson()
    /**
     * Holds the base URL and the current accessToken; the asserts read and overwrite its
     * accessToken directly to check or force the signed-in state.
     */
    private val iotContext = IotContext(host)
    private val retrofit = IotServiceProvider.iotRetrofit(iotContext, LoggerFactory.getLogger("test"), gson)
    private val users = UserRepositoryImpl(context, gson, IotServiceProvider.userApi(retrofit), iotContext)
    private val devices = DeviceRepositoryImpl(IotServiceProvider.productApi(retrofit),
        IotServiceProvider.deviceApi(retrofit), iotContext, IotDataStore(context))
    /**
     * Resolved against the working directory of the test run, so the tests must run from the
     * module root.
     */
    private val catalogue = JsonParser.parseString(File("stubs/data/catalogue.json").readText()).asJsonObject

    /** Runs the call that asks for an SMS code and reads the code from the stand-in's log. */
    private fun smsCode(phone: String, send: suspend () -> RO<*>): String {
        // The code reaches the test only through System.out, so stdout is swapped for an
        // auto-flushing buffer while the request runs.
        val log = ByteArrayOutputStream()
        val out = System.out
        System.setOut(PrintStream(log, true))
        try {
            assertTrue(runBlocking { send() }.isSuccess)
        } finally {
            // Restored in finally so a failed assertion does not leave stdout captured for later
            // tests.
            System.setOut(out)
        }
        // Takes the four digits after the "[sms] <phone> code" line; the !! fails the test when no
        // such line was printed.
        return Regex("""\[sms] $phone code (\d{4})""").find(log.toString())!!.groupValues[1]
    }

    private suspend fun login(phone: String) =
        assertTrue(users.loginBySmsCode(phone, smsCode(phone) { users.getSmsCode(phone) }).isSuccess)

    /**
     * Sends raw JSON with a plain OkHttpClient, as the gateway or device would, outside the app's
     * Retrofit and token; it blocks until the reply body is read.
     */
    private fun post(url: String, json: String) = OkHttpClient().newCall(Request.Builder().url(url)
        .post(json.toRequestBody("application/json".toMediaType())).build()).execute().body!!.string()

    /** The app's preferences outlive a test in this JVM: leave no stored token to the next. */
    @After
    fun forgetTheToken() = runBlocking { users.clearTokenFromLocal() }

    @Test
    fun smsLoginThenASocialAccountBoundToItLogsIn() = runBlocking {
        // Before any binding, the social login answers with code 1 rather than success.
        assertEquals(1, users.loginByAuth("WX", "wx-app", "wx-user-1").code)
        val code = smsCode("13900000001") { users.getSmsCode("13900000001") }
        // Picks a four-digit code that differs from the real one: if the code is 0000, 0001 is
        // sent instead.
        val wrong = if (code == "0000") "0001" else "0000"
        assertFalse(users.loginBySmsCode("13900000001", wrong).isSuccess)
        // A failed login leaves no token behind.
        assertEquals("", iotContext.accessToken)
        assertTrue(users.loginBySmsCode("13900000001", code).isSuccess)
        val userId = users.getUserId()
        // Each getToken call must replace the token, and the replaced one must still allow a
        // further refresh.
        val first = iotContext.accessToken
        assertTrue(users.getToken().isSuccess)
        assertTrue(first != iotContext.accessToken && users.getToken().isSuccess)
        // a code is used once
        assertFalse(users.loginBySmsCode("13900000001", code).isSuccess)

        assertTrue(users.bindWithAuth("WX", "wx-app", "wx-user-1").isSuccess)
        // Clearing the token makes the next login come from the social binding alone; it must
        // resolve to the same user id.
        iotContext.accessToken = ""
        assertTrue(users.loginByAuth("WX", "wx-app", "wx-user-1").isSuccess)
        assertEquals(userId, users.getUserId())
        // after another user's SMS login and logout, the social login's phone is its own
        login("13900000009")
        users.clearTokenFromLocal()
        assertTrue(users.loginByAuth("WX", "wx-app", "wx-user-1").isSuccess)
        assertEquals("13900000001", users.getPhone())
    }

    @Test
    fun registerSetPasswordLoginAndResetThePassword() = runBlocking {
        val phone = "13900000002"
        val code = smsCode(phone) { users.getSmsCodeForRegister(phone) }
        assertTrue(users.checkSmsCode(phone, code).isSuccess)
        assertTrue(users.registerUser(phone, code).isSuccess)
        assertTrue(users.setPassword(PasswordSetAO(phone, "first123")).isSuccess)
        assertTrue(users.loginByPassword(phone, "first123").isSuccess)
        // A wrong password is answered with code 1, not a transport failure.
        assertEquals(1, users.loginByPassword(phone, "wrong123").code)
        // registered now: no second registration code, no password set without a code
        assertFalse(users.getSmsCodeForRegister(phone).isSuccess)
        assertFalse(users.setPassword(PasswordSetAO(phone, "other123")).isSuccess)

        val reset = smsCode(phone) { users.getSmsCode(phone) }
        // Prefixing "x" gives a five-character code that can never match the four-digit one sent.
        assertFalse(users.setPassword(PasswordSetAO(phone, "second12", "x$reset")).isSuccess)
        assertTrue(users.setPassword(PasswordSetAO(phone, "second12", reset)).isSuccess)
        assertFalse(users.loginByPassword(phone, "first123").isSuccess)
        assertTrue(users.loginByPassword(phone, "second12").isSuccess)
    }

    @Test
    fun categoriesAndGuidesComeFromTheDataFileForASignedInUser() = runBlocking {
        // Without a token the category call gets 401; a token the server never issued gets the
        // same.
        assertEquals(401, devices.getCategoryTree().code)
        iotContext.accessToken = "not-issued"
        assertEquals(401, devices.getCategoryTree().code)
        login("13900000003")

        val tree = devices.getCategoryTree().data!!
        val names = catalogue.getAsJsonArray("categories").map { it.asJsonObject["standardCategory"].asString }
        assertEquals(names, tree.map { it.name })
        // The third level of the tree holds the gateway category whose add processes are wired
        // then ble.
        val gateway = tree[0].children[0].children[0]
        assertEquals(listOf("wired", "ble"), gateway.addProcess.map { it.key })
        assertTrue(gateway.isSupported())

        val guide = devices.getCategoryGuide(gateway.categoryCode, NetworkMode.WIRED.value).data!!
        val wired = catalogue["guides"].asJsonObject["gateway"].asJsonObject["wired"].asJsonObject
        assertEquals(wired["cnDescribe"].asString, guide.cnDescribe)
        // The guide's picture path is answered as a URL under the same host.
        assertEquals("${host}files/guide.png", guide.pictureUrl)
        assertTrue(devices.getCategoryGuide("no-such-category").isFailure)
    }

    @Test
    fun gatewayRoomsAndSubDevicesTheGatewayFinds() = runBlocking {
        login("13900000004")
        val gateway = devices.register(DeviceRegisterAO("71", "0MLGW0000103", "gw-uuid-1")).data!!
        // Registering the same uuid again is refused.
        assertFalse(devices.register(DeviceRegisterAO("71", "0MLGW0000103", "gw-uuid-1")).isSuccess)
        assertEquals(listOf(gateway.deviceId), devices.getGatewayListBySpaceId("71").data!!.map { it.deviceId })
        assertTrue(devices.rename(gateway.deviceId, "客厅网关").isSuccess)
        assertEquals("客厅网关", devices.getGatewayListBySpaceId("71").data!![0].deviceName)
        val rooms = devices.getRoomList("71").data!!
        assertEquals(catalogue.getAsJsonArray("rooms").map { it.asString }, rooms.map { it.roomName })
        // The first room is the default one, and the new gateway was placed there, giving it a
        // count of 1.
        assertTrue(rooms[0].isDefault && rooms[0].deviceCount == 1)
        assertTrue(devices.setDeviceRoom(DeviceRoomAO(gateway.deviceId, rooms[1].roomId)).isSuccess)
        // An unknown room id is refused.
        assertFalse(devices.setDeviceRoom(DeviceRoomAO(gateway.deviceId, -1)).isSuccess)

        // the gateway reports a device it found while discovery runs
        val found = async { devices.subDiscovery(gateway.deviceId, timeout = 10).first { !it.data.isNullOrEmpty() } }
        // Gives discovery time to start before the gateway's report arrives.
        delay(1_000)
        post("${host}device/v1/device/network/report",
            """{"deviceId":"${gateway.deviceId}","deviceUuid":"zb-1","productId":"0MLZB0000201"}""")
        val sub = found.await().data!!.single()
        assertEquals("门窗传感器", sub.deviceName)
        val confirm = DeviceConfirmAO(sub.deviceId, "前门", "71", rooms[2].roomId)
        assertTrue(devices.subDiscoveryConfirm(gateway.deviceId, listOf(confirm)).isSuccess)
        // Confirming into rooms[2] moves the sub-device there; confirming the same sub-device
        // again fails.
        assertEquals(1, devices.getRoomList("71").data!![2].deviceCount)
        assertFalse(devices.subDiscoveryConfirm(gateway.deviceId, listOf(confirm)).isSuccess)

        // unbinding the gateway takes its sub-devices along
        assertTrue(devices.delete(gateway.deviceId).isSuccess)
        // Every room's count drops to zero, sub-devices included.
        assertEquals(0, devices.getRoomList("71").data!!.sumOf { it.deviceCount })
        assertFalse(devices.rename(gateway.deviceId, "x").isSuccess)
    }

    @Test
    fun ezCameraIsAddedUnderItsSerialNumberOnce() = runBlocking {
        login("13900000005")
        assertTrue(devices.getEZToken().data!!.isNotEmpty())
        val added = devices.addEZIpc(EZIpcAddAO("C12345678", "ABCDEF", "门口", 72))
        assertEquals("C12345678", added.data!!.deviceUuid)
        assertEquals("0MLEZ0000401", added.data!!.productId)
        // The same serial number cannot be added a second time.
        assertFalse(devices.addEZIpc(EZIpcAddAO("C12345678", "ABCDEF", "门口", 72)).isSuccess)
    }

    @Test
    fun apResultAnswersOnceTheDeviceHasRegisteredWithItsToken() = runBlocking {
        login("13900000006")
        // The returned token carries the url the device posts its registration to.
        val token = devices.getApToken("73").data!!
        // Started before the device registers, so the result call must wait for it.
        val result = async { devices.getApRegisterResult(token.token) }
        delay(1_000)
        val registered = JsonParser.parseString(post(token.url,
            """{"token":"${token.token}","productId":"0MLAP0000301","deviceUuid":"ap-uuid-1"}""")).asJsonObject
        val deviceId = registered["data"].asJsonObject["deviceId"].asString
        assertEquals(deviceId, result.await().data!!.deviceId)
        assertTrue(devices.rename(deviceId, "台灯插座").isSuccess)
    }

    @Test
    fun otaOffersTheDataFilesPackageWhichDownloadsIntact() = runBlocking {
        // Set before getLatest, which must then offer a package.
        System.setProperty("backend.ota", "true")
        // The installed version is set to 1.7.1 so that the offered 1.7.2 is newer.
        shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName).versionName = "1.7.1"
        val vo = OtaRepositoryImpl(context, IotServiceProvider.otaApi(retrofit)).getLatest().data!!
        assertEquals("1.7.2", vo.versionCode)
        val file = File(context.cacheDir, vo.fileName)
        assertTrue(OkDownload.download(vo.url, file).last() is DownloadStatus.OnSuccess)
        assertEquals(vo.packageSize, file.length())
        // Hex MD5 of the downloaded bytes, two lowercase digits per byte, compared with the
        // offered checksum.
        val md5 = MessageDigest.getInstance("MD5").digest(file.readBytes()).joinToString("") { "%02x".format(it) }
        assertEquals(vo.md5, md5)
        // A path the server does not serve must end the download flow with OnFailure.
        assertTrue(OkDownload.download("${host}files/none.apk", file).last() is DownloadStatus.OnFailure)
    }
}
