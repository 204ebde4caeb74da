/*
 * Shows the given rationale strings, centered and in the secondary-container text color, followed
 * by a primary-colored link line tagged "settings". A tap looks up the string annotations at the
 * tapped character offset. Only the link span carries one, so only a tap on the link launches the
 * system app-details settings screen for the package reported by appHolder.
 */
package com.elmevik.smarthome.widget

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.text.ClickableText
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import com.elmevik.app.core.app.appHolder

/**
 * 权限被禁用时的警告视图
 */
@Composable
fun PermissionRationaleView(rationales: List<String>) {
    Box(Modifier.fillMaxSize(), Alignment.TopStart) {
        val text = buildAnnotatedString {
            withStyle(style = SpanStyle(color = MaterialTheme.colorScheme.onSecondaryContainer)) {
                // Line separators go only between items, so three rationales give two breaks, and
                // an empty list leaves just the link.
                rationales.forEachIndexed { index, rationale ->
                    if (index != 0) {
                        append(System.lineSeparator())
                    }
                    append(rationale)
                }
            }
            val link = "settings"
            // Everything appended before pop() carries this annotation, so both the leading line
            // break and the link label are tappable.
            pushStringAnnotation(tag = link, annotation = link)
            withStyle(
                style = SpanStyle(
                    color = MaterialTheme.colorScheme.primary
                )
            ) {
                append("${System.lineSeparator()}去授权")
            }
            pop()
        }

        // The lambda receives the tapped character offset, and it is queried as the one-character
        // range from it to it.
        ClickableText(
            text,
            Modifier.align(Alignment.Center),
        ) {
            // Tapping the "settings" link opens this app's system settings page
            text
                .getStringAnnotations(it, it)
                .firstOrNull()
                ?.run {
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    intent.data = Uri.parse("package:" + appHolder.packageName)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    appHolder.startActivity(intent)
                }
        }
    }
}
