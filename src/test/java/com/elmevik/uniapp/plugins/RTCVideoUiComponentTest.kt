/*
 * Creates <rtcvideo> components through a UniPage's UniSDKInstance, drives them with the component
 * method action, whose one argument is a JSON object naming the method, and checks each callback
 * answer and, through event(), each page event's detail code in arrival order.
 * ERTCEngine.remoteJoin and remoteLeave bring the door unit into and out of the room between
 * actions. The second test covers refusals: no brand, missing init fields, talk before init and
 * capture without remote video.
 */
package com.elmevik.uniapp.plugins

import com.ez.ertcengine.ERTCEngine
import io.dcloud.feature.uniapp.ui.component.UniComponent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The <rtcvideo> intercom component (RTCVideoUiComponent with the EZVIZ RTC session). */
@RunWith(RobolectricTestRunner::class)
class RTCVideoUiComponentTest {
    private val page = UniPage()

    /**
     * The JSON object goes inside an array, as the single argument of action.
     */
    private fun action(view: UniComponent<*>, json: String) = Answers().also { page.instance.callMethod(view, "action", "[$json]", it) }

    /**
     * Takes the oldest page event, waiting up to 10 s, and returns its detail object.
     */
    private fun event() = page.events.json().getJSONObject("detail")

    @Test
    fun monitorsTheDoorTalksCapturesAndHangsUp() {
        MediaStoreProvider.install()
        val view = page.instance.createComponent("rtcvideo", """{"brand":"ysertc"}""")
        action(view, """{"method":"init","userId":"app-1","roomId":"room-1","token":"t-1","fps":15,"resolution":112}""")
            .expect("""{"isSuccess":true,"data":true}""")
        action(view, """{"method":"enterroom"}""").expect("""{"isSuccess":true,"data":true}""")
        assertEquals(1, event().getIntValue("code"))

        ERTCEngine.remoteJoin("room-1", "door-1")
        // The join brings three events in a row, all for door-1, with codes 3, 5 and 7 in that
        // order.
        assertEquals(listOf(3, 5, 7), List(3) { event().also { e -> assertEquals("door-1", e.getString("userId")) }.getIntValue("code") })
        action(view, """{"method":"talk"}""").expect("""{"isSuccess":true,"data":true}""")
        action(view, """{"method":"sound","param":"1"}""").expect("""{"isSuccess":true,"data":true}""")
        assertTrue(action(view, """{"method":"capture"}""").json().getString("data").startsWith("content://media/"))

        ERTCEngine.remoteLeave("room-1", "door-1")
        assertEquals(4, event().getIntValue("code"))
        action(view, """{"method":"exitroom"}""").expect("""{"isSuccess":true,"data":true}""")
        assertEquals(2, event().getIntValue("code"))
        view.destroy()
    }

    @Test
    fun failsWithoutBrandParametersOrRemoteVideo() {
        val noBrand = page.instance.createComponent("rtcvideo", "{}")
        action(noBrand, """{"method":"init","userId":"u","roomId":"r","token":"t"}""").expect("""{"isSuccess":false,"code":-1,"msg":"null brand not support"}""")
        action(noBrand, """{"method":"enterroom"}""").expect("""{"isSuccess":false,"code":-1,"msg":"null brand not support"}""")
        val view = page.instance.createComponent("rtcvideo", """{"brand":"ysertc"}""")
        action(view, """{"method":"init","userId":"u","roomId":"r"}""").expect("""{"isSuccess":false,"code":-1,"msg":"init params error"}""")
        action(view, """{"method":"talk"}""").expect("""{"isSuccess":false,"code":-1,"msg":"ertcEngine is not initialized"}""")
        // No remote user ever joins room-2, so capture finds no video view.
        action(view, """{"method":"init","userId":"u","roomId":"room-2","token":"t"}""").next()
        action(view, """{"method":"enterroom"}""").next()
        action(view, """{"method":"capture"}""").expect("""{"isSuccess":false,"code":-1,"msg":"failed to obtain the view of the video"}""")
        view.destroy()
    }
}
