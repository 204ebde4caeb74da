/*
 * Shows a modal dialog driven by caller-owned Compose state. The caller sets show, fills title and
 * message, and fills the button list. AlertDialog reads those values on each recomposition and
 * passes plain copies down to AlertView, which lays out an optional title, an optional message and
 * a row of equal-width buttons. A dismiss request from the dialog window and every button press
 * both write false into the same show state, which removes the dialog on the next recomposition.
 */
package com.elmevik.smarthome.widget

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.elmevik.smarthome.theme.ElmevikTheme

/**
 * Reading show.value, title.value and message.value here subscribes this composable to them, so
 * changing any of them recomposes the dialog.
 */
@Composable
fun AlertDialog(
    show: MutableState<Boolean>,
    title: MutableState<String?>,
    message: MutableState<String?>,
    buttons: SnapshotStateList<AlertDialogButton>
) {
    return if (!show.value) {
        // Nothing is composed while the dialog is hidden.
    } else {
        Dialog(onDismissRequest = { show.value = false }) {
            // toTypedArray reads the SnapshotStateList, so adding or removing a button recomposes
            // the dialog. AlertView gets only the buttons present at that recomposition.
            AlertView(
                show,
                title = title.value,  // TODO 直接把 MutableState 传递下去, 在 Compose 级别进行数据绑定
                message = message.value,
                buttons = *buttons.toTypedArray()
            )
        }
    }
}

@Composable
private fun AlertView(
    show: MutableState<Boolean>,
    title: String? = null,
    message: String? = null,
    vararg buttons: AlertDialogButton
) {
    // Width is at least 280dp but grows with wide content. The background is applied before the
    // padding, so the surface colour also fills the padded area.
    Column(
        modifier = Modifier
            .defaultMinSize(minWidth = 280.dp)
            .wrapContentHeight()
            .background(color = MaterialTheme.colorScheme.surface, shape = MaterialTheme.shapes.large)
            .padding(horizontal = 24.dp, vertical = 16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start) {
        // A null title or message skips its Text entirely rather than leaving an empty line.
        if (title != null) {
            Text(
                text = title,
                modifier = Modifier.align(Alignment.CenterHorizontally),
                color = MaterialTheme.colorScheme.onBackground,
                style = MaterialTheme.typography.titleSmall
            )
        }
        if (message != null) {
            Text(
                text = message,
                modifier = Modifier.align(Alignment.CenterHorizontally).padding(top = 8.dp),
                color = MaterialTheme.colorScheme.onSecondaryContainer,
                style = MaterialTheme.typography.bodyMedium
            )
        }
        Row(
            modifier = Modifier.padding(top = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.Top
        ) {
            for (button in buttons) {
                // show is cleared before the button's handler runs, so a handler that sets show
                // back to true keeps the dialog open. weight(1f) shares the row evenly: at 280dp
                // there is 232dp of content width, and two buttons with 16dp between them get
                // 108dp each.
                Button(
                    onClick = {
                        show.value = false

                        button.onClick()
                    },
                    modifier = Modifier.weight(1f).height(40.dp),
                    shape = MaterialTheme.shapes.small,
                    colors = ButtonDefaults.buttonColors(
                        containerColor = button.containerColor,
                        contentColor = button.contentColor,
                    ),
                ) {
                    Text(
                        text = button.text,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
            }
        }
    }
}

@Preview
@Composable
private fun ConfirmPreview() {
    ElmevikTheme {
    }
}
