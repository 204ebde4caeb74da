/*
 * Shows a permission rationale dialog while the caller's show flag is true, with title and body
 * text read from observed state. Dismissing it writes false back into that flag, so the caller
 * owns visibility.
 */
package com.elmevik.smarthome.widget

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.elmevik.smarthome.theme.ElmevikTheme

/**
 * 注释：权限请求提示
 */
@Composable
fun PermissionRationaleDialog(show: MutableState<Boolean>, title: State<String>, rationale: State<String>) {
    // Reading show.value subscribes this composable, so flipping the flag adds or removes the
    // dialog.
    if (show.value) {
        // A back press or outside tap clears the caller's flag, which hides the dialog on
        // recomposition.
        Dialog(onDismissRequest = { show.value = false }) {
            Column {
                Column(
                    Modifier
                        .fillMaxWidth()
                        .background(
                            Color(0xFFF2EBDC), shape = MaterialTheme.shapes.large
                        )
                        .padding(horizontal = 16.dp, vertical = 9.dp)
                ) {
                    Text(
                        text = title.value,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Medium,
                        color = Color(0xFFE29500)
                    )
                    // Same orange as the title at alpha 0x66, roughly 40% opacity, marking the
                    // body as secondary.
                    Text(
                        text = rationale.value,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Medium,
                        color = Color(0x66E29500)
                    )
                }
                // Takes the leftover height in the outer column, keeping the card at its top.
                Spacer(modifier = Modifier.weight(1f))
            }
        }
    }
}
@Preview
@Composable
private fun PermissionRationalePreview() {
    ElmevikTheme() {

    }
}
