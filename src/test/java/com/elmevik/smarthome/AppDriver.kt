package com.elmevik.smarthome

import android.app.Activity
import android.content.Intent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.TextLayoutResult
import androidx.navigation.NavHostController
import androidx.test.core.app.ApplicationProvider
import com.elmevik.app.core.preference.putBoolean
import com.elmevik.app.core.preference.putString
import com.elmevik.app.core.preference.removeString
import com.elmevik.app.core.preference.appDataStore
import com.elmevik.stub.BackendStub
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowLooper

/**
 * Drives the running app as a user does: MainActivity from the manifest, its Compose screens through
 * the semantics of the composed views (the activity's and its dialogs' windows).
 */
object AppDriver {
    /** The backend stand-in on loopback; the app is pointed at it before its Hilt component starts. */
    val host: String by lazy { "http://127.0.0.1:${BackendStub.start(0)}/" }

    /** What the app keeps in its preferences between starts: the agreement and the login token. */
    fun stored(agreed: Boolean, token: String?) = runBlocking {
        val store = ApplicationProvider.getApplicationContext<android.content.Context>().appDataStore
        store.putBoolean("agree", agreed)
        if (token == null) store.removeString("token") else store.putString("token", token)
    }

    private var current: ActivityController<MainActivity>? = null

    /** Starts MainActivity (the one before it is closed first), as the launcher or an intent does. */
    fun launch(intent: Intent? = null): ActivityController<MainActivity> {
        System.setProperty("iot.host", host)
        close()
        val controller = if (intent == null) Robolectric.buildActivity(MainActivity::class.java)
        else Robolectric.buildActivity(MainActivity::class.java, intent)
        current = controller
        watchCrashes()
        return controller.setup().also { idle() }
    }

    fun close() {
        current?.let { if (!it.get().isDestroyed) it.pause().stop().destroy() }
        current = null
        idle(1)
    }

    /**
     * Runs the main looper a frame at a time (the choreographer paused, so endless animations such
     * as the search spinner take one step a frame) and waits a little for background work.
     */
    fun idle(rounds: Int = 6) = repeat(rounds) {
        ShadowChoreographer.setPaused(true)
        ShadowLooper.idleMainLooper()
        Thread.sleep(60)
        ShadowLooper.idleMainLooper(16, java.util.concurrent.TimeUnit.MILLISECONDS)
        crashes.firstOrNull()?.let { crashes.clear(); throw AssertionError("the app crashed on its main thread", it) }
    }

    /** BaseApp logs uncaught exceptions and hands them on; one on the main thread (a page's) stops the app. */
    private val crashes = mutableListOf<Throwable>()

    private fun watchCrashes() {
        val appHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, e ->
            if (thread === android.os.Looper.getMainLooper().thread) crashes += e else appHandler?.uncaughtException(thread, e)
        }
    }

    /** Idles until the condition holds (the app's background work is done), at most some seconds. */
    fun until(condition: () -> Boolean): Boolean {
        repeat(60) { if (condition()) return true; idle(1) }
        return condition()
    }

    fun later(ms: Long) = repeat((ms / 16).toInt() + 1) { ShadowLooper.idleMainLooper(16, java.util.concurrent.TimeUnit.MILLISECONDS) }.also { idle() }

    @Suppress("UNCHECKED_CAST")
    fun windows(): List<View> {
        val global = Class.forName("android.view.WindowManagerGlobal")
        val instance = global.getMethod("getInstance").invoke(null)
        return global.getDeclaredField("mViews").apply { isAccessible = true }.get(instance) as List<View>
    }

    private fun composeRoots(view: View): List<ViewRootForTest> = when {
        view is ViewRootForTest -> listOf(view)
        view is ViewGroup -> (0 until view.childCount).flatMap { composeRoots(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun nodes(): List<Pair<ViewRootForTest, SemanticsNode>> = windows().flatMap(::composeRoots).flatMap { root ->
        fun walk(n: SemanticsNode): List<SemanticsNode> = listOf(n) + n.children.flatMap(::walk)
        walk(root.semanticsOwner.unmergedRootSemanticsNode).map { root to it }
    }

    private fun textOf(n: SemanticsNode) = n.config.getOrNull(SemanticsProperties.Text)?.joinToString("") { it.text }

    fun texts(): List<String> = nodes().mapNotNull { textOf(it.second) }

    fun shows(text: String) = texts().any { text in it }

    private fun find(text: String) = nodes().let { all ->
        all.firstOrNull { textOf(it.second) == text } ?: all.firstOrNull { textOf(it.second)?.contains(text) == true }
    } ?: error("no \"$text\" on screen: ${texts()}")

    /** Clicks the element showing the text (or the nearest clickable element around it). */
    fun click(text: String) {
        var node: SemanticsNode? = find(text).second
        while (node != null && node.config.getOrNull(SemanticsActions.OnClick) == null) node = node.parent
        node!!.config[SemanticsActions.OnClick].action!!.invoke()
        idle()
    }

    /** Taps the text showing [text] where its layout puts the characters of [part] (a link inside it). */
    fun tapText(text: String, part: String) {
        val (root, node) = find(text)
        val layout = mutableListOf<TextLayoutResult>()
        node.config[SemanticsActions.GetTextLayoutResult].action!!.invoke(layout)
        val start = textOf(node)!!.indexOf(part)
        val size = node.size
        val at = (0 until size.height step 2).asSequence().flatMap { y -> (0 until size.width).asSequence().map { x -> Offset(x + 0.5f, y + 0.5f) } }
            .first { layout[0].getOffsetForPosition(it) in start until start + part.length } + node.positionInRoot
        val view = root as View
        val time = android.os.SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, at.x, at.y, 0))
        idle(1)
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_UP, at.x, at.y, 0))
        idle()
    }

    /** The NavHostController of the activity's NavHost, which watches the activity's lifecycle. */
    fun nav(activity: Activity): NavHostController {
        val lifecycle = (activity as androidx.lifecycle.LifecycleOwner).lifecycle
        val map = androidx.lifecycle.LifecycleRegistry::class.java.getDeclaredField("observerMap")
            .apply { isAccessible = true }.get(lifecycle) as Iterable<*>
        for (entry in map) {
            val observer = (entry as Map.Entry<*, *>).key!!
            for (f in observer.javaClass.declaredFields) {
                f.isAccessible = true
                (f.get(observer) as? NavHostController)?.let { return it }
            }
        }
        error("no NavHostController")
    }

    /** The views of the activity's window (AndroidView content such as the WebView). */
    fun views(activity: Activity): List<View> {
        fun walk(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { walk(g.getChildAt(it)) } } ?: emptyList())
        return walk(activity.window.decorView)
    }

    fun route(activity: Activity) = nav(activity).currentDestination?.route
}
