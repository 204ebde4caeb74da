/*
 * Draws a radar-like search graphic by stacking two full-size canvases in a Box: fixed concentric
 * rings, then a circle with a sweep-gradient wedge that spins continuously on top. An infinite
 * transition drives the spin angle, and both canvases size their circles from the smaller side of
 * the box so they stay aligned.
 */
package com.elmevik.smarthome.widget

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview
import com.elmevik.smarthome.theme.ElmevikTheme
import kotlin.math.min

@Composable
fun SearchView(modifier: Modifier) {
    Box(
        modifier = modifier, contentAlignment = Alignment.TopStart
    ) {
        // Concentric background rings, lighter towards the outside
        Canvas(
            modifier = Modifier.fillMaxSize()
        ) {
            // Radii are 4/8 to 1/8 of the smaller side: a 400x600 box gives 200, 150, 100 and 50,
            // all centred. Drawing largest first keeps each smaller ring visible.
            val minBound = min(size.width, size.height)
            drawCircle(Color(0xffecf0f5), minBound.times(4).div(8))
            drawCircle(Color(0xffe4edf6), minBound.times(3).div(8))
            drawCircle(Color(0xffd6e5f6), minBound.times(2).div(8))
            drawCircle(Color(0xffcbe0f7), minBound.div(8))
        }
        // Placed after the rings so the sweep paints over them.
        SearchRotateView()
    }
}

@Composable
private fun SearchRotateView() {
    val transition = rememberInfiniteTransition(label = "trans")
    // The angle runs linearly from 0 to 360 every 3000 ms, then jumps back to 0. Because 0 and 360
    // degrees look the same, the spin appears seamless.
    val angle = transition.animateFloat(
        0f, 360f, infiniteRepeatable(tween(durationMillis = 3000, easing = LinearEasing), RepeatMode.Restart),
        label = "scan"
    ).value

    // Radar-like sweep that keeps rotating over the rings
    Canvas(
        modifier = Modifier
            .fillMaxSize()
            .rotate(angle)
    ) {
        val minBound = min(size.width, size.height)
        // Transparent up to 0.15 of a turn, fading to blue at 0.25, then cut off sharply. This
        // gives a 36-degree wedge with a hard leading edge. The radius of half the smaller side
        // matches the outer ring.
        drawCircle(
            Brush.sweepGradient(
                0.15f to Color.Transparent,
                0.25f to Color(0xff8ec1f9),
                0.25f to Color.Transparent,
            ), radius = minBound.div(2)
        )
    }
}

@Preview
@Composable
private fun SearchViewPreview() {
    ElmevikTheme {

    }
}
