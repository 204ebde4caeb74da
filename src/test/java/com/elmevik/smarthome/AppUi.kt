package com.elmevik.smarthome

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.AccessibilityAction
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsPropertyKey
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.navigation.NavController
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/**
 * The running app: MainActivity started as the system starts it, its composed windows (the activity's,
 * its dialogs' and popups') read and driven through their semantics, as Compose's test artifacts
 * aren't served here.
 */
@OptIn(ExperimentalComposeUiApi::class)
object AppUi {
    private var current: MainActivity? = null
    val activity get() = current!!

    /**
     * Starts the app on [intent], the agreement taken, with a new user signed in at the backend
     * (`iot.host`) when [signIn], its SMS code read from the backend's log.
     */
    fun start(intent: Intent, signIn: Boolean = true): MainActivity {
        val controller = Robolectric.buildActivity(MainActivity::class.java, intent).create()
        current = controller.get()
        val users = activity.userRepository
        runBlocking { users.setAgree(true) }
        if (signIn) {
            val phone = "139" + (10_000_000..99_999_999).random()
            val log = ByteArrayOutputStream()
            val out = System.out
            System.setOut(PrintStream(log, true))
            try {
                runBlocking { users.getSmsCode(phone) }
            } finally {
                System.setOut(out)
            }
            val code = Regex("""\[sms] $phone code (\d{4})""").find(log.toString())!!.groupValues[1]
            assertTrue(runBlocking { users.loginBySmsCode(phone, code) }.isSuccess)
        }
        controller.start().postCreate(null).resume().visible()
        idle()
        return activity
    }

    /**
     * Ends the app's screen: its composition (animations and all) and its view models, and takes it off
     * the process-wide event bus, which outlives a test here. (Destroying the activity would stop
     * Compose's frames for the tests after it.)
     */
    fun stop() {
        val activity = current ?: return
        current = null
        EventBus.getDefault().unregister(activity)
        activity.setContentView(View(activity))
        activity.viewModelStore.clear()
        step()
    }

    private fun windows(): List<View> {
        val global = Class.forName("android.view.WindowManagerGlobal")
        val field = global.getDeclaredField("mViews").apply { isAccessible = true }
        @Suppress("UNCHECKED_CAST")
        return ArrayList(field.get(global.getMethod("getInstance").invoke(null)) as List<View>)
    }

    private fun composeRoots(view: View): List<ViewRootForTest> = when (view) {
        is ViewRootForTest -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { composeRoots(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Every semantics node of every window, the later windows (dialogs, popups) first. */
    fun nodes(): List<SemanticsNode> {
        val all = mutableListOf<SemanticsNode>()
        fun walk(node: SemanticsNode) {
            all += node
            node.children.forEach(::walk)
        }
        windows().reversed().flatMap(::composeRoots).forEach { walk(it.semanticsOwner.unmergedRootSemanticsNode) }
        return all
    }

    fun text(node: SemanticsNode): String = listOfNotNull(
        node.config.getOrNull(SemanticsProperties.Text)?.joinToString { it.text },
        node.config.getOrNull(SemanticsProperties.EditableText)?.text,
        node.config.getOrNull(SemanticsProperties.ContentDescription)?.joinToString(),
    ).joinToString(" ")

    fun texts(): List<String> = nodes().map(::text).filter { it.isNotBlank() }

    fun shows(text: String) = texts().any { it.contains(text) }

    /** The nearest node holding [action] over the first node [where] holds, else over the next. */
    private fun <T> act(what: String, action: SemanticsPropertyKey<T>, where: (SemanticsNode) -> Boolean): T =
        nodes().filter(where).firstNotNullOfOrNull {
            var node: SemanticsNode? = it
            while (node != null && node.config.getOrNull(action) == null) node = node.parent
            node?.config?.get(action)
        } ?: throw AssertionError("nothing to act on for $what in ${texts()}")

    /** Taps the nearest clickable node over the text [text] (a node showing exactly it, else holding it). */
    fun click(text: String, run: () -> Unit = { idle() }) {
        val exact = nodes().any { text(it) == text }
        act<AccessibilityAction<() -> Boolean>>("\"$text\"", SemanticsActions.OnClick) {
            if (exact) text(it) == text else text(it).contains(text)
        }.action!!.invoke()
        run()
    }

    /** Taps the nearest clickable node over a node [where] holds. */
    fun click(where: (SemanticsNode) -> Boolean) {
        act<AccessibilityAction<() -> Boolean>>("a node", SemanticsActions.OnClick, where).action!!.invoke()
        idle()
    }

    /** Scrolls the first scrollable node down by [px]. */
    fun scroll(px: Float = 1000f) {
        act("a scroller", SemanticsActions.ScrollBy) { true }.action!!.invoke(0f, px)
        idle(500)
    }

    /** Types [value] into the text field that shows [shown] (its hint or its text). */
    fun type(shown: String, value: String) {
        act("field \"$shown\"", SemanticsActions.SetText) { text(it).contains(shown) }.action!!.invoke(AnnotatedString(value))
        idle()
    }

    /** The app's NavController, found among the activity's lifecycle observers. */
    fun navController(): NavController {
        val registry = activity.lifecycle
        val observers = registry.javaClass.getDeclaredField("observerMap").apply { isAccessible = true }
            .get(registry) as Iterable<*>
        return observers.map { (it as Map.Entry<*, *>).key!! }
            .flatMap { o -> o.javaClass.declaredFields.map { it.isAccessible = true; it.get(o) } }
            .filterIsInstance<NavController>().first()
    }

    fun route(): String? = current?.let { navController().currentDestination?.route }

    /** Runs the app for [ms] of its clock, then lays the windows out, as no frame is drawn here. */
    fun idle(ms: Long = 20) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS)
        windows().flatMap(::composeRoots).forEach { it.measureAndLayoutForTest() }
        ShadowLooper.idleMainLooper()
    }

    /**
     * Runs the main thread task by task, [tasks] of them at most (the clock jumping to each): an
     * endless animation (the scanner's, the search spinner's) never lets [idle] end, as each frame
     * moves the clock on.
     */
    fun step(tasks: Int = 50) {
        val looper = shadowOf(Looper.getMainLooper())
        repeat(tasks) { if (!looper.isIdle || looper.nextScheduledTaskTime.toMillis() > 0) looper.runOneTask() }
    }

    /** Lets the app run ([run], with the wall clock) until [done] holds. */
    fun waitFor(what: String, timeoutMs: Long = 30_000, run: () -> Unit = { idle() }, done: () -> Boolean) {
        repeat((timeoutMs / 40).toInt()) {
            run()
            if (done()) return
            Thread.sleep(20)
        }
        fail("waited for $what; showing ${texts()} at ${route()}")
    }

    fun waitForText(text: String) = waitFor("\"$text\"") { shows(text) }

    fun waitForRoute(route: String) = waitFor("route $route") { route() == route }
}
