package com.elmevik.smarthome.page.user

import com.elmevik.smarthome.MainActivity
import com.elmevik.stub.BackendStub
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController

/** The user screens in the running app (MainActivity, Hilt, the login route) against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class UserPagesTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun backend() {
            System.setProperty("iot.host", "http://127.0.0.1:${BackendStub.start(0)}/")
        }
    }

    private val log = ByteArrayOutputStream()
    private val out = System.out
    private lateinit var app: ActivityController<MainActivity>
    private val activity get() = app.get()

    /** Starts the app as the launcher does, agreeing to the terms if the splash asks, and waits for the login page. */
    @Before
    fun start() {
        System.setOut(PrintStream(log, true))
        app = Robolectric.buildActivity(MainActivity::class.java).setup()
        runBlocking { activity.userRepository.clearTokenFromLocal() }
        Screen.until { Screen.shows("同意") || Screen.shows("首次登录会自动创建星禾账号") }
        if (Screen.shows("同意")) Screen.click("同意")
        Screen.until { Screen.shows("首次登录会自动创建星禾账号") }
    }

    @After
    fun stop() {
        System.setOut(out)
        print(log)
        app.pause().stop().destroy()
    }

    private fun smsCode(phone: String): String {
        Screen.until { Regex("""\[sms] $phone code (\d{4})""").containsMatchIn(log.toString()) }
        return Regex("""\[sms] $phone code (\d{4})""").findAll(log.toString()).last().groupValues[1]
    }

    /** Logged in: the token is stored and the home event made MainActivity close after its 2 s. */
    private fun assertHome() {
        Screen.until { runBlocking { activity.userRepository.getTokenFromLocal().isSuccess } }
        Screen.idle(2100)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun smsCodeLogin() {
        Screen.type(0, "13900000101")
        Screen.click("下一步")
        Screen.click("同意") // the terms, asked for once before the first request
        val code = smsCode("13900000101")
        Screen.until { Screen.shows("已发送短信验证码至139****0101") }
        Screen.type(0, code)
        Screen.click("登录")
        assertHome()
    }
}
