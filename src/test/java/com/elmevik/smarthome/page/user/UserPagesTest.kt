package com.elmevik.smarthome.page.user

import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.net.Uri
import android.os.Bundle
import com.elmevik.entity.ao.PasswordSetAO
import com.elmevik.smarthome.AppDriver
import com.elmevik.smarthome.MainActivity
import com.elmevik.smarthome.wxapi.WXApi
import com.elmevik.smarthome.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.android.controller.ActivityController
import org.slf4j.LoggerFactory

/** The user screens in the running app (MainActivity, Hilt, the login route) against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class UserPagesTest {
    companion object {
        /** The app's Hilt component starts with the application, before a test: point it at the stand-in first. */
        @JvmStatic
        @BeforeClass
        fun backend() {
            System.setProperty("iot.host", AppDriver.host)
        }
    }

    private val log = ByteArrayOutputStream()
    private val out = System.out
    private lateinit var app: ActivityController<MainActivity>
    private val activity get() = app.get()

    /** Starts the app as the launcher does, terms agreed to before and no one logged in: the login page. */
    @Before
    fun start() {
        System.setOut(PrintStream(log, true))
        AppDriver.stored(agreed = true, token = null)
        app = AppDriver.launch()
        Screen.until { Screen.shows("首次登录会自动创建星禾账号") }
    }

    @After
    fun stop() {
        System.setOut(out)
        print(log)
        AppDriver.close()
    }

    private fun smsCode(phone: String): String {
        Screen.until { Regex("""\[sms] $phone code (\d{4})""").containsMatchIn(log.toString()) }
        return Regex("""\[sms] $phone code (\d{4})""").findAll(log.toString()).last().groupValues[1]
    }

    /** Logged in: the token is stored and the home event made MainActivity close after its 2 s. */
    private fun assertHome() {
        Screen.until { activity.isFinishing }
        assertTrue(loggedIn())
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

    /** An account with a password, made through the repository as the register page does. */
    private fun account(phone: String, password: String) = runBlocking {
        val users = activity.userRepository
        assertTrue(users.getSmsCodeForRegister(phone).isSuccess)
        assertTrue(users.registerUser(phone, smsCode(phone)).isSuccess)
        assertTrue(users.setPassword(PasswordSetAO(phone, password)).isSuccess)
    }

    @Test
    fun passwordLogin() {
        account("13900000102", "abc12345")
        Screen.click("密码登录")
        Screen.type(0, "13900000102")
        Screen.type(1, "abc12345")
        Screen.click("登录")
        Screen.click("同意")
        Screen.until { "delayFinish" in log.toString() }
        Screen.click("验证码登录") // the page composes again while it closes: home is asked for once
        assertHome()
        assertEquals(1, Regex("delayFinish").findAll(log.toString()).count())
    }

    @Test
    fun registerSetsThePasswordAndLogsIn() {
        Screen.click("密码登录")
        Screen.click("注册")
        Screen.type(0, "13900000103")
        Screen.click("获取验证码")
        Screen.click("同意")
        Screen.type(0, smsCode("13900000103")) // the fourth digit registers
        Screen.until { Screen.shows("设置密码") }
        Screen.type(0, "abc12345")
        Screen.click("确定")
        assertHome()
        assertTrue(runBlocking { activity.userRepository.loginByPassword("13900000103", "abc12345").isSuccess })
    }

    /** From the login page to the reset page's new password step. */
    private fun resetUpToNewPassword(phone: String) {
        Screen.click("密码登录")
        Screen.click("忘记密码")
        Screen.type(0, phone)
        Screen.click("下一步")
        Screen.click("获取验证码")
        Screen.type(0, smsCode(phone)) // the fourth digit checks the code
        Screen.until { Screen.shows("请重设您的账号密码") }
    }

    @Test
    fun forgottenPasswordIsReset() {
        account("13900000104", "abc12345")
        resetUpToNewPassword("13900000104")
        Screen.type(0, "new12345")
        Screen.type(1, "new12345")
        Screen.click("确认")
        Screen.until { ShadowToast.getTextOfLatestToast() == "密码重置成功" && Screen.shows("忘记密码") }
        val users = activity.userRepository
        assertFalse(runBlocking { users.loginByPassword("13900000104", "abc12345").isSuccess })
        assertTrue(runBlocking { users.loginByPassword("13900000104", "new12345").isSuccess })
    }

    /** Takes the sign-in request the app sent to WeChat and answers it as WeChat does, through WXEntryActivity. */
    private fun answerWeChat(resp: SendAuth.Resp) {
        val request = shadowOf(activity.application).nextStartedActivity
        assertEquals("com.tencent.mm", request.component!!.packageName)
        resp.state = SendAuth.Req(request.extras).state
        val weChat = object : ContextWrapper(activity.application) {
            override fun getPackageName() = "com.tencent.mm"
        }
        MMessageActV2.send(weChat, MMessageActV2.Args().apply {
            targetPkgName = activity.packageName
            targetClassName = "${activity.packageName}.wxapi.WXEntryActivity"
            bundle = Bundle().also(resp::toBundle)
        })
        val answer = shadowOf(activity.application).nextStartedActivity
            .putExtra("wx_token_key", "com.tencent.mm.openapi.token") // WeChat's mark on what it sends
        assertEquals(WXEntryActivity::class.java.name, answer.component!!.className)
        assertTrue(Robolectric.buildActivity(WXEntryActivity::class.java, answer).setup().get().isFinishing)
    }

    /** The phone has WeChat, signed as the SDK checks it. */
    private fun installWeChat() {
        val signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm")
            .getDeclaredField("WX_APP_SIGNATURE").apply { isAccessible = true }.get(null) as String
        shadowOf(activity.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.tencent.mm"
            signatures = arrayOf(Signature(signature))
        })
    }

    @Test
    fun weChatLoginOfAnUnboundAccountBindsAPhone() {
        installWeChat()
        Screen.click("wechat")
        Screen.click("同意")
        answerWeChat(SendAuth.Resp().apply { errCode = 0; code = "wx-user-105" })
        Screen.until { Screen.shows("请绑定星禾智能账号") }
        Screen.type(0, "13900000105")
        Screen.click("获取验证码")
        Screen.type(0, smsCode("13900000105"))
        Screen.click("登录")
        assertHome()
        // bound: the WeChat account now signs in by itself
        assertTrue(runBlocking { activity.userRepository.loginByAuth("WX", "", "wx-user-105").isSuccess })
    }

    @Test
    fun weChatIsToldTheAppAtStartAndASignInItCannotTakeEnds() {
        val logger = LoggerFactory.getLogger("test")
        // no WeChat on the phone: the request is not sent and the sign-in ends as failed
        assertFalse(runBlocking { withTimeout(5_000) { WXApi(activity.application, logger).requestAuth() } }.isSuccess)
        installWeChat()
        WXApi(activity.application, logger)
        assertTrue(shadowOf(activity.application).broadcastIntents.any { it.action == "com.tencent.mm.plugin.openapi.Intent.ACTION_HANDLE_APP_REGISTER" })
    }

    @Test
    fun qqLoginBindsAPhoneThenSignsInByItself() {
        Screen.click("qq")
        Screen.click("同意")
        Screen.until { Screen.shows("请绑定星禾智能账号") }
        Screen.type(0, "13900000106")
        Screen.click("获取验证码")
        Screen.type(0, smsCode("13900000106"))
        Screen.click("登录")
        assertHome()
        // the login deep link opens the login page again, where the bound QQ account signs straight in
        app = AppDriver.launch(Intent(Intent.ACTION_VIEW, Uri.parse("app://device.example/login")))
        Screen.until { Screen.shows("qq") }
        Screen.click("qq")
        Screen.click("同意")
        assertHome()
    }

    private fun toasted(text: String) = Screen.until { ShadowToast.getTextOfLatestToast() == text }

    private fun loggedIn() = runBlocking { activity.userRepository.getTokenFromLocal().isSuccess }

    @Test
    fun refusedLoginsSayWhyAndLogNoOneIn() {
        Screen.type(0, "1390000010")
        Screen.click("下一步")
        Screen.click("同意")
        toasted("手机号码格式不正确，请检查")
        Screen.type(0, "13900000107")
        Screen.click("下一步")
        val code = smsCode("13900000107")
        Screen.type(0, if (code == "0000") "0001" else "0000")
        Screen.click("登录")
        toasted("验证码错误")
        activity.onBackPressedDispatcher.onBackPressed() // back to the phone step
        Screen.click("密码登录")
        Screen.type(1, "abc12345")
        Screen.click("登录")
        toasted("手机号或密码错误")
        assertFalse(activity.isFinishing || loggedIn())
    }

    @Test
    fun registeringATakenPhoneOffersPasswordLogin() {
        account("13900000108", "abc12345")
        Screen.click("密码登录")
        Screen.click("注册")
        Screen.type(0, "13900000108")
        Screen.click("获取验证码")
        Screen.click("同意")
        Screen.until { Screen.shows("该手机号已注册，请直接登录") }
        Screen.click("确定")
        Screen.until { Screen.shows("忘记密码") }
    }

    @Test
    fun passwordResetRefusesDifferentOrWeakPasswords() {
        account("13900000109", "abc12345")
        resetUpToNewPassword("13900000109")
        Screen.type(0, "new12345")
        Screen.type(1, "new12346")
        Screen.click("确认")
        toasted("两次输入的密码不一致")
        Screen.type(0, "newpassword")
        Screen.type(1, "newpassword")
        Screen.click("确认")
        toasted("密码不符合规则，请重新输入")
        assertTrue(runBlocking { activity.userRepository.loginByPassword("13900000109", "abc12345").isSuccess })
    }

    @Test
    fun cancelledWeChatSignInStaysOnTheLoginPage() {
        installWeChat()
        Screen.click("wechat")
        Screen.click("同意")
        answerWeChat(SendAuth.Resp().apply { errCode = BaseResp.ErrCode.ERR_USER_CANCEL })
        AppDriver.later(500)
        assertTrue(Screen.shows("首次登录会自动创建星禾账号") && !loggedIn())
    }
}
