package com.elmevik.smarthome.page.activator

import android.content.Intent
import android.os.Looper
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import com.elmevik.app.core.provider.GsonProvider
import com.elmevik.iot.IotContext
import com.elmevik.iot.IotServiceProvider
import com.elmevik.iot.repository.DeviceRepositoryImpl
import com.elmevik.iot.repository.IotDataStore
import com.elmevik.smarthome.MainActivity
import com.elmevik.stub.BackendStub
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer

/**
 * The app as its user meets it: MainActivity from the manifest with its Hilt component, signed in
 * to the backend stand-in, driven through the semantics of the composed views.
 */
class RunningApp(phone: String, intent: Intent = Intent(), prepare: RunningApp.(MainActivity) -> Unit) {
    companion object {
        val backend by lazy { "http://127.0.0.1:${BackendStub.start(0)}/" }

        /** Points the app at the backend stand-in: call it before the application starts (@BeforeClass). */
        fun startBackend() {
            System.setProperty("iot.host", backend)
        }

        private val roots = mutableListOf<ViewRootForTest>()
        private var running: RunningApp? = null

        /**
         * Ends the app of this test, letting its last frame come, so that the main thread's
         * Choreographer has none pending when the next test starts, and signs out (@After).
         */
        fun stop() {
            running?.run {
                if (!activity.isDestroyed) controller.pause().stop().destroy()
                idle(100)
                // the app's preferences outlive the test in this JVM: the next app starts afresh
                runBlocking {
                    activity.userRepository.clearTokenFromLocal()
                    activity.userRepository.setAgree(false)
                }
            }
            running = null
        }
    }

    /** The backend as the app sees it, signed in as the app is. */
    val devices by lazy {
        val field = activity.userRepository.javaClass.getDeclaredField("iotContext")
        field.isAccessible = true
        val iotContext = field.get(activity.userRepository) as IotContext
        val retrofit = IotServiceProvider.iotRetrofit(iotContext, activity.logger, GsonProvider.provideGson())
        DeviceRepositoryImpl(IotServiceProvider.productApi(retrofit), IotServiceProvider.deviceApi(retrofit),
            iotContext, IotDataStore(activity))
    }

    private val controller = Robolectric.buildActivity(MainActivity::class.java, intent)
    val activity: MainActivity get() = controller.get()

    init {
        // frames come as looper messages 16 ms apart, so endless animations leave the clock its turns
        ShadowChoreographer.setPaused(true)
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16))
        roots.clear()
        running = this
        ViewRootForTest.onViewCreatedCallback = { roots += it }
        controller.create()
        runBlocking {
            val users = activity.userRepository
            val log = ByteArrayOutputStream()
            val out = System.out
            System.setOut(PrintStream(log, true))
            try {
                users.getSmsCode(phone)
            } finally {
                System.setOut(out)
            }
            users.loginBySmsCode(phone, Regex("""\[sms] $phone code (\d{4})""").find(log.toString())!!.groupValues[1])
            users.setAgree(true)
        }
        prepare(activity)
        controller.start().resume().visible()
    }

    /** Runs the app's main thread for ms of its clock, while the other threads get as long. */
    fun idle(ms: Long = 20) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
        Thread.sleep(ms.coerceAtMost(20))
    }

    @OptIn(ExperimentalComposeUiApi::class)
    private fun nodes(): List<SemanticsNode> {
        val all = mutableListOf<SemanticsNode>()
        fun walk(node: SemanticsNode) {
            all += node
            node.children.forEach(::walk)
        }
        // as the Compose test rule does: lay out first, so that lazy lists have composed their items
        roots.filter { it.view.isAttachedToWindow }.forEach {
            it.measureAndLayoutForTest()
            walk(it.semanticsOwner.rootSemanticsNode)
        }
        return all
    }

    private fun SemanticsNode.words() = (config.getOrNull(SemanticsProperties.Text).orEmpty() +
        listOfNotNull(config.getOrNull(SemanticsProperties.EditableText))).map { it.text } +
        config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()

    fun find(text: String) = nodes().lastOrNull { node -> node.words().any { it == text } }

    fun shows(text: String) = find(text) != null

    /** Waits, the app running, until the condition holds; at most ms of the app's clock. */
    fun until(what: String, ms: Long = 60_000, condition: () -> Boolean) {
        var left = ms
        while (!condition()) {
            if (left <= 0) fail("no $what; the screen shows ${nodes().flatMap { it.words() }}")
            idle()
            left -= 20
        }
    }

    fun waitFor(text: String, ms: Long = 60_000) = until("\"$text\"", ms) { shows(text) }

    fun click(text: String) {
        waitFor(text)
        val node = find(text)!!
        // a label's click is its button's: the nearest node up the tree that takes one
        var clickable: SemanticsNode? = node
        while (clickable != null && clickable.config.getOrNull(SemanticsActions.OnClick) == null) clickable = clickable.parent
        clickable!!.config[SemanticsActions.OnClick].action!!()
        idle()
    }

    /** The app goes to the background and comes back (the system settings in between). */
    fun pause() {
        idle(1000) // the page's entrance ends first
        controller.pause().stop()
        idle()
        controller.restart().resume()
        idle()
    }

    /** Answers the activity the app started for a result (the system's dialogs). */
    fun answer(resultCode: Int) {
        until("a system dialog") { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val started = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(started.intent, resultCode, null)
        idle()
    }

    fun type(current: String, text: String) {
        waitFor(current)
        find(current)!!.config[SemanticsActions.SetText].action!!(AnnotatedString(text))
        idle()
    }
}
