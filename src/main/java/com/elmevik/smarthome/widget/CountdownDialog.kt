/*
 * Shows a modal dialog that counts down a number of seconds and then closes itself.
 * CountdownDialog holds the timer state and the closing logic, and it reads and writes the
 * caller's shared show flag. CountdownView only draws the title and the message, with the
 * remaining seconds added to the message. Both the timeout and a dismiss request close the dialog
 * the same way: show is set to false and onDismiss is called.
 */
package com.elmevik.smarthome.widget

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.elmevik.smarthome.theme.ElmevikTheme
import kotlinx.coroutines.delay

@Composable
fun CountdownDialog(
    show: MutableState<Boolean>,
    title: State<String>,
    message: State<String>,
    countdown: Int = 3,
    onDismiss: () -> Unit = {},
) {
    if (show.value) {
        // This state is remembered inside the if block, so it is dropped when show turns false.
        // Each new showing starts again from countdown.
        val remaining = remember { mutableStateOf(countdown) }

        // Counts down once per second, then closes the dialog
        LaunchedEffect(Unit) {
            // With countdown 3, this loop waits three seconds, going 3, 2, 1, 0. If countdown is
            // zero or negative, the loop is skipped and the dialog closes right away.
            while (remaining.value > 0) {
                delay(1000L)
                remaining.value -= 1
            }
            show.value = false
            onDismiss()
        }
        // Setting show to false here removes the effect from composition. That cancels the loop
        // while it waits in delay.
        Dialog(onDismissRequest = {
            show.value = false
            onDismiss()
        }) {
            // Reading remaining here recomposes the view every second. With a message of "Done"
            // and 2 seconds left, it shows "Done（2s）".
            CountdownView(
                title.value,
                message.value + "（${remaining.value}s）"
            )
        }
    }
}
@Composable
internal fun CountdownView(
    title: String,
    message: String,
) {
    Column(
        Modifier
            .wrapContentHeight()
            .background(MaterialTheme.colorScheme.surface, MaterialTheme.shapes.large)
            .padding(horizontal = 24.dp, vertical = 16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            title,
            fontSize = 16.sp,
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.Center,
        )
        Text(
            message,
            Modifier.padding(top = 12.dp),
            color = MaterialTheme.colorScheme.onSecondaryContainer,
            fontSize = 14.sp,
            fontWeight = FontWeight.Normal,
            textAlign = TextAlign.Center
        )
    }
}
@Preview
@Composable
private fun ConfirmPreview() {
    ElmevikTheme {
    }
}
