/*
 * Shows a modal dialog with a spinning loading image while a caller-owned boolean state is true.
 * Dismissing the dialog, by back press or outside tap, sets that state to false, so the caller
 * sees it hide. A preview draws the spinner inside the app theme.
 */
package com.elmevik.smarthome.widget

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.window.Dialog
import com.elmevik.smarthome.R
import com.elmevik.smarthome.theme.ElmevikTheme

@Composable
fun LoadingDialog(show: MutableState<Boolean>) {
    if (show.value) {
        // Writing false here drops the dialog on the next recomposition.
        Dialog({ show.value = false }) {
            LoadingView()
        }
    }
}

@Composable
internal fun LoadingView() {
    // The angle rises linearly from 0 to 360 over 2000 ms (for example, 90 degrees at 500 ms). It
    // then restarts at 0, which matches the 360 orientation, so the spin looks seamless.
    val rotateValue = rememberInfiniteTransition(label = "trans").animateFloat(
        0f,
        360f,
        infiniteRepeatable(
            tween(
                2000,
                easing = LinearEasing
            ),
            RepeatMode.Restart
        ),
        label = "scan"
    )

    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        // The per-child align places the image in the center, overriding the Box's TopStart
        // default.
        Image(
            painter = painterResource(id = R.drawable.loading),
            contentDescription = "Loading",
            modifier = Modifier
                .align(Alignment.Center)
                .rotate(rotateValue.value)
        )
    }
}

@Preview(showSystemUi = true)
@Composable
private fun LoadingPreview() {
    ElmevikTheme {
        LoadingView()
    }
}
