/*
 * Calls EZApiModule's action through UniPage with one JSON object per call, after freshEzviz runs
 * before each test. The first test runs init, watches a camera once so its SD card holds a
 * recording, reads the card state, searches, formats and searches again. The second test checks
 * the replies for a missing token, a non-numeric index and a short begin time.
 */
package com.elmevik.uniapp.plugins

import com.alibaba.fastjson.JSON
import com.videogo.openapi.EZOpenSDK
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** EZApiModule: EZVIZ init and a camera's SD card, through the EZVIZ stand-in. */
@RunWith(RobolectricTestRunner::class)
class EZApiModuleTest {
    private val page = UniPage()

    @Before
    fun fresh() = freshEzviz()

    private fun action(json: String) = Answers().also { page.call("EZApiModule", "action", "[$json]", it) }

    /**
     * By default the search covers 2000 to 2099. type is videoRecordType, and begin can be
     * overridden to send a malformed time.
     */
    private fun search(serial: String, type: String = "0", begin: String = "20000101000000") = action(
        """{"method":"scardlist","deviceSerial":"$serial","cameraNo":"1","beginTime":"$begin","endTime":"20991231235959","videoRecordType":"$type"}"""
    )

    @Test
    fun initSavesTheTokenThenTheSdCardIsReadSearchedAndFormatted() {
        action("""{"method":"init","appKey":"key-1","accessToken":"token-1"}""")
        // init also writes the access token to ez/ez_token.txt under filesDir.
        assertEquals("token-1", File(page.context.filesDir, "ez/ez_token.txt").readText())
        // the camera was watched once: its card holds that stretch
        EZOpenSDK.getInstance().createPlayer("CAM-A", 1).run { startRealPlay(); stopRealPlay() }

        action("""{"method":"scardstate","deviceserial":"CAM-A"}""")
            .expect("""{"isSuccess":true,"data":[{"index":0,"name":"SD","status":0,"formatRate":100}]}""")
        // Searching with type 1 finds the single stretch recorded above.
        assertEquals(1, search("CAM-A", "1").json().getJSONArray("data").size)
        action("""{"method":"scard","deviceserial":"CAM-A","index":"0"}""").expect("""{"isSuccess":true,"data":true}""")
        // After formatting, a search with the default type 0 finds nothing.
        assertEquals(0, search("CAM-A").json().getJSONArray("data").size)
    }

    @Test
    fun failuresCarryTheSdkErrorAndBadArgumentsFail() {
        EZOpenSDK.initLib(page.context as android.app.Application, "key-1")
        // The SDK is initialized but has no token, so the reply carries code -1 and the SDK's
        // message.
        action("""{"method":"scardstate","deviceserial":"CAM-B"}""").expect("""{"isSuccess":false,"code":-1,"msg":"no access token"}""")
        EZOpenSDK.getInstance().setAccessToken("token-1")
        // A non-numeric index fails; only isSuccess is compared.
        action("""{"method":"scard","deviceserial":"CAM-B","index":"x"}""").expect("""{"isSuccess":false}""")
        // A four-digit begin time instead of fourteen digits answers code -1.
        assertEquals(-1, search("CAM-B", begin = "2024").json().getIntValue("code"))
        EZOpenSDK.getInstance().createPlayer("CAM-B", 1).run { startRealPlay(); stopRealPlay() }
        // only continuous recordings are on the card, no alarm (event) ones
        assertEquals("[]", JSON.toJSONString(search("CAM-B", "2").json()["data"]))
    }
}
