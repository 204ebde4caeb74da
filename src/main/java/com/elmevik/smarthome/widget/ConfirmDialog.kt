/*
 * Shows a modal confirmation prompt with a message and two buttons, visible only while a
 * caller-held Boolean state is true. ConfirmDialog reads the show and message states and, while
 * show is true, hosts ConfirmView inside a Dialog. ConfirmView places the text above two buttons
 * split at the horizontal midpoint and passes taps straight to the callbacks. The prompt closes
 * only when a callback writes show.value = false.
 */
package com.elmevik.smarthome.widget

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import com.elmevik.smarthome.theme.ElmevikTheme

/**
 * 用途：提示框
 *
 * 使用前提：
 * 准备一个状态值，用来控制对话框的显隐，一个是提示文字，1个文字类型状态值，默认无需提示文字可传入""，调用Call，如下：
 * ```
 * val show = remember {
 *  mutableStateOf(false)
 * }
 * val message = remember {
 *  mutableStateOf("")
 * }
 * ConfirmDialog(show = show, message = message, confirmText = "OK"){
 *  show.value = false
 * }
 * ```
 *
 * @param show MutableState<Boolean> 显示状态控制
 * @param message MutableState<String> 提示文字
 * @param confirmText String 确定按钮文字，默认”确定“
 * @param onConfirm () -> Unit 点击确定之后的回调
 * @param dismissText String 关闭按钮文字，默认”取消“
 * @param onDismiss () -> Unit  点击取消或关闭之后的回调
 */
@Composable
fun ConfirmDialog(
    show: MutableState<Boolean>,
    message: MutableState<String>,
    confirmText: String = "确定",
    onConfirm: () -> Unit = {},
    dismissText: String = "取消",
    onDismiss: () -> Unit = { show.value = false },
) {
    // Reading show.value here makes this composable recompose when a callback writes false, which
    // removes the Dialog. The default onDismiss clears it, but the default onConfirm does nothing,
    // so a confirm handler must clear show itself or the prompt stays open.
    if (show.value) {
        // A back press or a tap outside calls onDismissRequest, which shares its handler with the
        // cancel button, so all three paths behave the same.
        Dialog(onDismissRequest = onDismiss) {
            ConfirmView(
                message.value,
                confirmText,
                onConfirm,
                dismissText,
                onDismiss
            )
        }
    }
}

/**
 * Takes plain values instead of states, so it can render without a Dialog host; its default
 * callbacks do nothing on tap.
 */
@Composable
internal fun ConfirmView(
    message: String,
    confirmText: String = "确定",
    onConfirm: () -> Unit = {},
    dismissText: String = "取消",
    onDismiss: () -> Unit = {},
) {
    // The card is at least 280dp wide but grows with its content. Padding comes after background,
    // so the surface colour also covers the padded area.
    ConstraintLayout(
        modifier = Modifier
            .defaultMinSize(minWidth = 280.dp)
            .wrapContentHeight()
            .background(
                color = MaterialTheme.colorScheme.surface,
                shape = MaterialTheme.shapes.large
            )
            .padding(vertical = 16.dp, horizontal = 24.dp)
    ) {
        val (msg, confirm, dismiss) = createRefs()
        // Splits the inner width in half. At the 280dp minimum, the 48dp of horizontal padding
        // leaves 232dp, so the guideline sits at 116dp and each button is 116 - 7 = 109dp wide.
        val guideline = createGuidelineFromStart(0.5f)
        Text(
            text = message,
            modifier = Modifier
                .constrainAs(msg) {
                    // Linking both start and end to the parent centres the message horizontally.
                    top.linkTo(parent.top)
                    start.linkTo(parent.start)
                    end.linkTo(parent.end)
                },
            color = MaterialTheme.colorScheme.onSecondaryContainer,
            style = MaterialTheme.typography.bodySmall
        )
        Button(
            onClick = onDismiss,
            modifier = Modifier
                .height(38.dp)
                .constrainAs(dismiss) {
                    // Both buttons use this same top link, so they sit in one row 12dp below the
                    // message.
                    top.linkTo(msg.bottom, margin = 12.dp)
                    start.linkTo(parent.start)
                    end.linkTo(guideline, margin = 7.dp)
                    // fillToConstraints stretches the button from the parent start to 7dp before
                    // the guideline; with the confirm button's matching 7dp, the gap between
                    // buttons is 14dp.
                    width = Dimension.fillToConstraints
                },
            shape = MaterialTheme.shapes.small,
            colors = ButtonDefaults.buttonColors(
                containerColor = MaterialTheme.colorScheme.secondaryContainer,
                contentColor = MaterialTheme.colorScheme.primary,
                disabledContainerColor = MaterialTheme.colorScheme.secondaryContainer
            ),
        ) {
            Text(text = dismissText, fontSize = 15.sp)
        }
        Button(
            onClick = onConfirm,
            modifier = Modifier
                .height(38.dp)
                .constrainAs(confirm) {
                    top.linkTo(msg.bottom, margin = 12.dp)
                    // Mirrors the dismiss button, spanning from 7dp after the guideline to the
                    // parent end.
                    start.linkTo(guideline, margin = 7.dp)
                    end.linkTo(parent.end)
                    width = Dimension.fillToConstraints
                },
            shape = MaterialTheme.shapes.small,
            colors = ButtonDefaults.buttonColors(
                containerColor = MaterialTheme.colorScheme.primary,
                contentColor = MaterialTheme.colorScheme.onPrimary,
                disabledContainerColor = MaterialTheme.colorScheme.primary
            )
        ) {
            Text(text = confirmText, fontSize = 15.sp)
        }
    }
}

/**
 * The IDE renders this function as a design-time preview, and ElmevikTheme supplies the
 * MaterialTheme values the dialog reads.
 */
@Preview
@Composable
private fun ConfirmPreview() {
    ElmevikTheme {
    }
}
