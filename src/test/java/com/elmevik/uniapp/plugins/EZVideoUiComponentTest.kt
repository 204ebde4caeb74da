/*
 * Places an ezvideo component on a UniPage and drives its action method with JSON requests.
 * Replies are read from Answers, and onrecv events from page.events. Each test opens its own
 * camera serial, because a serial's state carries over. setUp calls freshEzviz and installs
 * MediaStoreProvider before each test. The long test runs live view, sound, talk, definition,
 * capture, recording, pan-tilt, playback and destroy in order, with each step relying on the ones
 * before it; the others check refusals, pan-tilt limits and the EZVideoModule class driven the
 * same way.
 */
package com.elmevik.uniapp.plugins

import com.alibaba.fastjson.JSONObject
import com.videogo.openapi.EZOpenSDK
import io.dcloud.feature.uniapp.ui.component.UniComponent
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The <ezvideo> component (EZVideoUiComponent) on a page, with the EZVIZ stand-in's camera. */
@RunWith(RobolectricTestRunner::class)
class EZVideoUiComponentTest {
    private val page = UniPage()
    /**
     * Set by open, or directly in the EZVideoModule test.
     */
    private lateinit var view: UniComponent<*>

    @Before
    fun setUp() {
        freshEzviz()
        MediaStoreProvider.install()
    }

    /** The page's <ezvideo> tag for a camera (each test its own: the cloud keeps a camera's state). */
    private fun open(serial: String) {
        view = page.instance.createComponent("ezvideo", """{"deviceserial":"$serial","camerano":"1"}""")
    }

    /**
     * Calls the component's own method through callMethod, not a module through page.call.
     */
    private fun action(json: String) = Answers().also { page.instance.callMethod(view, "action", "[$json]", it) }

    /** The next onrecv event of this code (others pass). */
    private fun event(code: Int): JSONObject {
        // Reads events one at a time until one has this code. Events with other codes are consumed
        // and are no longer there for later calls.
        while (true) page.events.json().getJSONObject("detail").let { if (it.getIntValue("code") == code) return it }
    }

    private fun init(token: String = "token-1") = action("""{"method":"init","appKey":"key-1","accessToken":"$token"}""")

    @Test
    fun liveViewSoundTalkDefinitionCaptureRecordPtzPlaybackAndDestroy() {
        open("CAM-V")
        init()
        // Play with param 1 answers true at once, and the success event follows on its own.
        action("""{"method":"play","param":"1"}""").expect("""{"isSuccess":true,"data":true}""")
        assertEquals("播放成功", event(1).getString("msg"))
        action("""{"method":"sound","param":"1"}""").expect("""{"isSuccess":true,"data":true}""")
        action("""{"method":"talk","param":"1"}""").expect("""{"isSuccess":true,"data":true}""")
        // Waits for the code-4 event that follows starting talk before stopping it.
        event(4)
        action("""{"method":"talk","param":"0"}""").expect("""{"isSuccess":true,"data":true}""")
        event(5)
        // a new definition restarts the stream
        action("""{"method":"videolevel","param":"1"}""").expect("""{"isSuccess":true,"data":true}""")
        // Changing the definition sends a code-2 event before code 1 comes again.
        event(2); event(1)
        action("""{"method":"getvideolevel"}""").expect("""{"isSuccess":true,"data":1}""")

        // Captures and recordings are filed under today's local date: day is yyyyMMdd, month is
        // yyyy-MM and date is yyyy-MM-dd.
        val day = SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(Date())
        val month = "${day.take(4)}-${day.substring(4, 6)}"
        val date = "$month-${day.takeLast(2)}"
        assertTrue(action("""{"method":"capture","param":"1"}""").json().getString("data").startsWith("content://media/"))
        // getcaptureday takes a month and answers the two-digit days that have captures.
        action("""{"method":"getcaptureday","param":"$month"}""").expect("""{"isSuccess":true,"data":["${day.takeLast(2)}"]}""")
        // The saved file's name ends with the camera serial.
        assertTrue(action("""{"method":"getlocalcapture","param":"$date"}""").json().getJSONArray("data").getJSONObject(0).getString("filePath").endsWith("_CAM-V.jpg"))
        action("""{"method":"record","param":"1"}""").expect("""{"isSuccess":true,"data":true}""")
        // Records for 100 ms before stopping.
        Thread.sleep(100)
        action("""{"method":"record","param":"0"}""").expect("""{"isSuccess":true,"data":true}""")
        Thread.sleep(1500) // the recording is moved to the album after 500 ms
        action("""{"method":"getrecordday","param":"$month"}""").expect("""{"isSuccess":true,"data":["${day.takeLast(2)}"]}""")
        assertTrue(action("""{"method":"getlocalrecord","param":"$date"}""").json().getJSONArray("data").getJSONObject(0).getString("filePath").endsWith("_CAM-V.mp4"))

        // cmd 1 with param 1 and speed 3 starts a pan-tilt move, and its code-122 events report
        // the current angles.
        action("""{"method":"plz","cmd":"1","param":"1","speed":"3"}""").expect("""{"isSuccess":true,"data":true}""")
        // Skips code-122 events until the horizontal angle reads 30.
        while (event(122).getJSONObject("param").getIntValue("horCurAng") != 30) continue
        // Answers a positive count once the stream has run.
        assertTrue(action("""{"method":"streamflow"}""").json().getLongValue("data") > 0)
        // The current frame comes back as a base64 PNG data URI.
        assertTrue(action("""{"method":"currentframe"}""").json().getString("data").startsWith("data:image/png;base64,"))

        // Live view is stopped before playback starts.
        action("""{"method":"play","param":"0"}""").expect("""{"isSuccess":true,"data":true}""")
        // play back what the camera recorded
        val record = Answers().also { page.call("EZApiModule", "action", """[{"method":"scardlist","deviceSerial":"CAM-V","cameraNo":"1","beginTime":"20000101000000","endTime":"20991231235959"}]""", it) }
            .json().getJSONArray("data").getJSONObject(0)
        // The first record from EZApiModule's scardlist for the same serial is passed in whole as
        // record.
        action("""{"method":"playback","param":"1","record":$record}""").expect("""{"isSuccess":true,"data":true}""")
        event(205)
        // Recording also starts during playback.
        action("""{"method":"record","param":"1"}""").expect("""{"isSuccess":true,"data":true}""")
        action("""{"method":"playback","param":"0"}""").expect("""{"isSuccess":true,"data":true}""")
        // Stopping playback sends a code-7 event.
        event(7)
        action("""{"method":"videolevel","param":"2"}""").expect("""{"isSuccess":true,"data":true}""")
        action("""{"method":"playback","param":"2"}""").expect("""{"isSuccess":true,"data":true}""")
        // Seeks to the current time in milliseconds, between playback params 2 and 3.
        action("""{"method":"seekplayback","param":"${System.currentTimeMillis()}"}""").expect("""{"isSuccess":true,"data":true}""")
        action("""{"method":"playback","param":"3"}""").expect("""{"isSuccess":true,"data":true}""")
        action("""{"method":"destroy"}""")
        // After destroy, sound is refused with the uninitialized-player message.
        assertTrue(action("""{"method":"sound","param":"1"}""").json().getString("msg").startsWith("player is uninitialized"))
    }

    @Test
    fun playerErrorsAndGatesAnswerWithTheirCodes() {
        open("CAM-E")
        // Before init and play there is no player, so the reply is code -1.
        action("""{"method":"sound","param":"1"}""").expect("""{"isSuccess":false,"code":-1,"msg":"player is uninitialized，check that the startPlayer function is called"}""")
        // defend 5 is refused with code -1.
        action("""{"method":"defend","param":"5"}""").expect("""{"isSuccess":false,"code":-1,"msg":"defend is illegal"}""")
        // no access token: the player reports 103, sent to JS as 3 with the SDK's error
        EZOpenSDK.initLib(page.context as android.app.Application, "key-1")
        // Uses up the immediate reply; the failure arrives as an event.
        action("""{"method":"play","param":"1"}""").next()
        assertEquals("播放失败", event(3).getString("msg"))
        // Capture is refused while the player is not playing.
        assertTrue(action("""{"method":"capture","param":"0"}""").json().getString("msg").startsWith("the video player is not playing"))
    }

    @Test
    fun aRecordingEndsWithItsStreamAndPanTiltOrALevelWithoutValueAnswers() {
        open("CAM-R")
        // pan-tilt is refused before init as well.
        action("""{"method":"plz","cmd":"1","param":"1"}""").expect("""{"isSuccess":false,"code":-1,"msg":"player is uninitialized，check that the startPlayer function is called"}""")
        init()
        action("""{"method":"play","param":"1"}""").next()
        // videolevel without a param fails even while playing.
        action("""{"method":"videolevel"}""").expect("""{"isSuccess":false}""")
        action("""{"method":"record","param":"1"}""").expect("""{"isSuccess":true,"data":true}""")
        // Stopping play while recording answers true and ends the recording with the stream.
        action("""{"method":"play","param":"0"}""").expect("""{"isSuccess":true,"data":true}""")
        action("""{"method":"play","param":"1"}""").next()
        // After play restarts, a definition change is accepted.
        action("""{"method":"videolevel","param":"2"}""").expect("""{"isSuccess":true,"data":true}""")
    }

    /** EZVideoModule, the other version of the camera view (not in the plug-in list). */
    @Test
    fun theModuleAnswersCaptureAndPanTiltOnceAndARecordingEndsWithItsStream() {
        // Creates the component from the EZVideoModule class rather than from a tag name.
        view = page.instance.createComponent(EZVideoModule::class.java, """{"deviceserial":"CAM-M","camerano":"1"}""")
        // This class takes direction names such as RIGHT as cmd, and refuses them before init.
        assertFalse(action("""{"method":"plz","cmd":"RIGHT","param":"1"}""").json().getBooleanValue("isSuccess"))
        init()
        action("""{"method":"play","param":"1"}""").next()
        action("""{"method":"plz","cmd":"RIGHT","param":"1"}""").expect("""{"isSuccess":true,"data":true}""")
        action("""{"method":"capture","param":"0"}""").expect("""{"isSuccess":true,"data":true}""")
        action("""{"method":"videolevel"}""").expect("""{"isSuccess":false}""")
        action("""{"method":"record","param":"1"}""").expect("""{"isSuccess":true,"data":true}""")
        action("""{"method":"play","param":"0"}""").expect("""{"isSuccess":true,"data":true}""")
        // As with ezvideo, stopping play ends the recording and a definition change is then
        // accepted.
        action("""{"method":"videolevel","param":"2"}""").expect("""{"isSuccess":true,"data":true}""")
        val record = Answers().also { page.call("EZApiModule", "action", """[{"method":"scardlist","deviceSerial":"CAM-M","cameraNo":"1","beginTime":"20000101000000","endTime":"20991231235959"}]""", it) }
            .json().getJSONArray("data").getJSONObject(0)
        action("""{"method":"playback","param":"1","record":$record}""").expect("""{"isSuccess":true,"data":true}""")
        action("""{"method":"record","param":"1"}""").expect("""{"isSuccess":true,"data":true}""")
        action("""{"method":"playback","param":"0"}""").expect("""{"isSuccess":true,"data":true}""")
        action("""{"method":"videolevel","param":"1"}""").expect("""{"isSuccess":true,"data":true}""")
    }

    @Test
    fun panTiltStopsAtItsLimits() {
        open("CAM-P")
        init()
        action("""{"method":"play","param":"1"}""").next()
        // Waits for the first code-122 event after play before moving.
        event(122)
        // cmd 0 is refused with code -3 at the horizontal maximum.
        action("""{"method":"plz","cmd":"0","param":"1"}""").expect("""{"isSuccess":false,"code":-3,"msg":"the current horizontal angle of the pan-tilt-head reaches the maximum value"}""")
        // Three cmd 2 moves, each followed by its code-122 event, take the vertical angle to its
        // maximum.
        repeat(3) { action("""{"method":"plz","cmd":"2","param":"1"}""").next(); event(122) }
        // A fourth move is refused with code -2.
        action("""{"method":"plz","cmd":"2","param":"1"}""").expect("""{"isSuccess":false,"code":-2,"msg":"the current vertical angle of the pan-tilt-head reaches the maximum value"}""")
        // param 0 is still accepted at the limit.
        action("""{"method":"plz","cmd":"2","param":"0"}""").expect("""{"isSuccess":true,"data":true}""")
    }
}
