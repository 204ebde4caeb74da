/*
 * Picks the colour scheme for ElmevikTheme and wraps content in MaterialTheme. It uses
 * wallpaper-based schemes when asked and supported, and otherwise the fixed light or dark scheme
 * built around Blue.
 */
package com.elmevik.smarthome.theme

import android.os.Build
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext

/** The app's blue, as the widgets use it (AlertDialogButton). */
private val Blue = Color(0xFF2C67FD)

/**
 * Roles not set here keep Material 3's default light values.
 */
private val LightColors = lightColorScheme(
    primary = Blue,
    onPrimary = Color.White,
    secondaryContainer = Color(0xFFF2F3F5),
    onSecondaryContainer = Color(0xFF999999),
    background = Color.White,
    onBackground = Color(0xFF333333),
    surface = Color.White,
)

/**
 * Dark shades of the same roles; primary stays Blue in both schemes.
 */
private val DarkColors = darkColorScheme(
    primary = Blue,
    onPrimary = Color.White,
    secondaryContainer = Color(0xFF2A2B2E),
    onSecondaryContainer = Color(0xFF8A8A8A),
    background = Color(0xFF121212),
    onBackground = Color(0xFFE6E6E6),
    surface = Color(0xFF1E1E1E),
)

/**
 * The app's Material 3 theme: light or dark, or the wallpaper's colours (Android 12+) when
 * dynamicColor is set.
 */
@Composable
fun ElmevikTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    dynamicColor: Boolean = false,
    content: @Composable () -> Unit
) {
    val colorScheme = when {
        // Dynamic colour needs Android 12 (S). On older versions, e.g. API 30 with dynamicColor
        // and darkTheme both true, the when falls through to DarkColors.
        dynamicColor && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> {
            // The context is read only in this branch, since the dynamic schemes take their
            // colours from it.
            val context = LocalContext.current
            if (darkTheme) dynamicDarkColorScheme(context) else dynamicLightColorScheme(context)
        }
        darkTheme -> DarkColors
        else -> LightColors
    }
    MaterialTheme(colorScheme = colorScheme, content = content)
}
