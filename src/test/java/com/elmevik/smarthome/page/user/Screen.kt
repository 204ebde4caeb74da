package com.elmevik.smarthome.page.user

import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import com.elmevik.smarthome.AppDriver
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/**
 * The composed screens of every window (activity and dialogs), with what the user screens need beside
 * AppDriver: text fields, icons by their description, and waiting that fails when it runs out.
 */
object Screen {
    private fun roots(): List<ViewRootForTest> {
        val found = mutableListOf<ViewRootForTest>()
        fun walk(v: View) {
            if (v is ViewRootForTest) found += v else if (v is ViewGroup) (0 until v.childCount).forEach { walk(v.getChildAt(it)) }
        }
        AppDriver.windows().forEach(::walk)
        return found
    }

    private fun SemanticsNode.all(): List<SemanticsNode> = listOf(this) + children.flatMap { it.all() }

    fun nodes(): List<SemanticsNode> = roots().flatMap { it.semanticsOwner.rootSemanticsNode.all() }

    private fun SemanticsNode.texts(): List<String> =
        (config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            config.getOrNull(SemanticsProperties.ContentDescription).orEmpty())

    fun texts(): List<String> = nodes().flatMap { it.texts() }

    fun shows(text: String) = texts().any { text in it }

    /** Clicks the last clickable showing the text, once it shows. */
    fun click(text: String) {
        fun find() = nodes().lastOrNull { n -> n.texts().any { it == text } && n.config.getOrNull(SemanticsActions.OnClick) != null }
        until { find() != null }
        find()!!.config[SemanticsActions.OnClick].action!!.invoke()
        AppDriver.idle()
    }

    /** Types into the index-th text field on the screen. */
    fun type(index: Int, text: String) {
        until { nodes().count { it.config.getOrNull(SemanticsActions.SetText) != null } > index }
        val fields = nodes().filter { it.config.getOrNull(SemanticsActions.SetText) != null }
        fields[index].config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(text))
        AppDriver.idle()
    }

    /** Runs the main looper (the backend answers on other threads) until the condition holds. */
    fun until(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out on ${texts()}" }
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS) // frames and delays come due on the looper's clock
            Thread.sleep(10)
        }
    }
}
