/*
 * Shows a tappable image that switches between a checked and an unchecked painter based on a
 * caller-owned MutableState<Boolean>, so the caller reads each toggle from that same state.
 */
package com.elmevik.smarthome.widget

import androidx.compose.foundation.Image
import androidx.compose.foundation.selection.toggleable
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.painterResource
import com.elmevik.smarthome.R

/**
 * 点击选择图片，其中需要为展示图片设计不同的选择和未选择样色
 */
@Composable
fun CheckImage(
    checked: MutableState<Boolean>,
    modifier: Modifier = Modifier,
    checkedIcon: Painter = painterResource(id = R.drawable.checked_round),
    uncheckedIcon: Painter = painterResource(id = R.drawable.uncheck_round)
) {
    val image = if (checked.value) {
        checkedIcon
    } else {
        uncheckedIcon
    }

    // toggleable writes the new value into checked, which recomposes this function and picks the
    // other painter above.
    Image(
        painter = image,
        contentDescription = "check",
        modifier = modifier.toggleable(
            value = checked.value,
            onValueChange = { checked.value = it }
        )
    )
}
