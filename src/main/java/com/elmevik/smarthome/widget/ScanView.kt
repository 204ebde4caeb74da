/*
 * Draws a radar-style scanning indicator made of two stacked canvases that share the caller's
 * size. The first canvas paints fixed concentric rings. The second paints a sweep-gradient wedge
 * and rotates it a full turn every 3 seconds, so the highlight circles over the rings.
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
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.elmevik.smarthome.theme.ElmevikTheme

@Composable
fun ScanView(modifier: Modifier) {
    // Box draws its children in order, so the rotating canvas added after the rings paints on top
    // of them.
    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart
    ) {
        // Concentric background rings, from the outermost inwards
        Canvas(modifier = Modifier.fillMaxSize()) {
            // The shorter side bounds the rings, so the outer radius min/2 just touches it; at 150
            // by 150 the radii are 75, 56.25, 37.5 and 18.75, drawn largest first so each smaller
            // ring stays visible.
            val min = kotlin.math.min(size.width, size.height)
            drawCircle(color = Color(0xffecf0f5), radius = min / 8f * 4)
            drawCircle(color = Color(0xffe4edf6), radius = min / 8f * 3)
            drawCircle(color = Color(0xffd6e5f6), radius = min / 8f * 2)
            drawCircle(color = Color(0xffcbe0f7), radius = min / 8f * 1)
        }
        ScanRotateView()
    }
}

@Composable
private fun ScanRotateView() {
    val infiniteTransition = rememberInfiniteTransition("trans")
    // The angle goes linearly from 0 to 360; Restart jumps 360 back to 0, which is the same angle,
    // so the turn looks seamless at 120 degrees per second.
    val transition = infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 360f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 3000, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "scan"
    )

    // Rotating sweep highlight over the rings
    Canvas(modifier = Modifier
        .fillMaxSize()
        .rotate(transition.value),
        onDraw = {
            val min = kotlin.math.min(size.width, size.height)
            drawCircle(
                brush = Brush.sweepGradient(
                    0.15f to Color.Transparent,
                    0.25f to Color(0xff8ec1f9),
                    0.25f to Color.Transparent
                ),
                radius = min / 2
            )
        }
    )
}

@Preview
@Composable
private fun ScanViewPreview() {
    ElmevikTheme {
        // A fixed 150 by 150 size is required here, since ScanView takes its size only from the
        // modifier.
        ScanView(modifier = Modifier.size(150.dp, 150.dp))
    }
}
