/*
 * Shows the OTA upgrade dialog from the state held by OtaViewModel. While vm.show is true, a
 * Dialog is composed. Inside it, vm.upgrade chooses between two views: the in-progress view, or
 * the prompt, which shows vm.description, a "不再提醒" checkbox bound to vm.ignore, and cancel and
 * confirm buttons. A system dismiss and the cancel button both call vm.cancel, and confirm calls
 * vm.confirm. Two private composables render each view inside ElmevikTheme with sample data.
 */
package com.elmevik.smarthome.page.ota

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.Image
import androidx.compose.ui.window.Dialog
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import com.elmevik.smarthome.R
import com.elmevik.smarthome.theme.ElmevikTheme
import com.elmevik.smarthome.widget.CheckImage

@Composable
fun OtaDialog(vm: OtaViewModel) {
    // One lambda serves both onDismissRequest (back press or tapping outside) and the cancel
    // button, so every way of closing goes through vm.cancel.
    val onDismiss: () -> Unit = {
        vm.cancel()
    }

    // Nothing is composed unless show is true. The dialog leaves composition only when the view
    // model sets show to false, because onDismiss here only calls cancel.
    if (vm.show.value) {
        Dialog(
            onDismissRequest = onDismiss
        ) {
            // The progress view has no buttons, but onDismissRequest still routes a back press or
            // outside tap to vm.cancel during an upgrade.
            if (vm.upgrade.value) OtaDoingView() else OtaView(
                message = vm.description.value,
                ignore = vm.ignore,
                onConfirm = vm::confirm,
                onDismiss = onDismiss
            )
        }
    }
}

/**
 * 根据传入的信息显示OTA的弹窗状态
 * 主要功能，引导用户进行OTA操作*/
@Composable
internal fun OtaView(
    message: String,
    ignore: MutableState<Boolean>,
    onConfirm: () -> Unit = {},
    onDismiss: () -> Unit = {}
) {
    ConstraintLayout(
        modifier = Modifier
            .wrapContentHeight()
            .background(
                color = MaterialTheme.colorScheme.surface,
                shape = MaterialTheme.shapes.large
            )
            .padding(horizontal = 24.dp, vertical = 16.dp)
    ) {
        // Each of the five references is bound to exactly one child through constrainAs, so adding
        // a child means adding a reference here.
        val (title, msg, ignoreRow, confirm, cancel) = createRefs()
        // A vertical guideline at half the width splits the two buttons. Each button keeps 7dp
        // from it, which leaves a 14dp gap between them.
        val guideline = createGuidelineFromStart(0.5f)

        Text(
            text = "版本升级",
            modifier = Modifier.constrainAs(title) {
                top.linkTo(parent.top)
                start.linkTo(parent.start)
                end.linkTo(parent.end)
            },
            fontSize = 16.sp,
            fontWeight = FontWeight.Medium,
        )

        // The message is linked only to the parent start, so it sits left-aligned below the title
        // rather than centred.
        Text(
            text = message,
            modifier = Modifier.constrainAs(msg) {
                top.linkTo(title.bottom)
                start.linkTo(parent.start)
            },
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 14.sp,
        )

        // Linking both start and end to the parent centres the checkbox row horizontally under the
        // message.
        Row(
            modifier = Modifier.constrainAs(ignoreRow) {
                top.linkTo(msg.bottom)
                start.linkTo(parent.start)
                end.linkTo(parent.end)
            }
        ) {
            // The MutableState itself is passed in, not a value plus a callback. Any change
            // CheckImage makes lands directly in the caller's state, which is vm.ignore in
            // OtaDialog.
            CheckImage(
                checked = ignore,
                modifier = Modifier
                    .padding(end = 3.dp)
                    .size(18.dp)
                    .align(Alignment.CenterVertically)
            )

            Text(
                text = "不再提醒",
                color = MaterialTheme.colorScheme.onSecondaryContainer,
                fontSize = 14.sp,
            )
        }

        // The default onDismiss and onConfirm are no-ops, so the buttons do nothing when callers
        // such as the preview omit them.
        Button(
            onClick = onDismiss,
            modifier = Modifier
                .height(38.dp)
                .constrainAs(cancel) {
                    // Both buttons use the same top link and 12dp margin, so they line up on one
                    // row.
                    top.linkTo(ignoreRow.bottom, margin = 12.dp)
                    start.linkTo(parent.start)
                    end.linkTo(guideline, margin = 7.dp)
                    // fillToConstraints stretches the button across its constraints. Cancel spans
                    // from the parent start to 7dp before the guideline, which is about half the
                    // width minus 7dp.
                    width = Dimension.fillToConstraints
                },
            shape = MaterialTheme.shapes.small,
            colors = ButtonDefaults.buttonColors(
                containerColor = MaterialTheme.colorScheme.secondaryContainer,
                contentColor = MaterialTheme.colorScheme.primary,
                disabledContainerColor = MaterialTheme.colorScheme.secondaryContainer
            )
        ) {
            Text(
                text = "取消",
                fontSize = 16.sp,
            )
        }

        Button(
            onClick = onConfirm,
            modifier = Modifier
                .height(38.dp)
                .constrainAs(confirm) {
                    top.linkTo(ignoreRow.bottom, margin = 12.dp)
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
            Text(
                text = "确认",
                fontSize = 16.sp,
            )
        }
    }
}

/**
 * The preview keeps its own remembered state, so the checkbox can be toggled without a view model.
 */
@Composable
private fun OtaPreview() {
    ElmevikTheme {
        OtaView(
            message = "全新版本已上线，新增门禁离线发卡",
            ignore = remember { mutableStateOf(false) }
        )
    }
}

/**
 * 显示OTA的进度状态*/
@Composable
internal fun OtaDoingView() {
    // The column uses the same background, shape and padding as OtaView, so the dialog keeps its
    // look when upgrade switches views.
    Column(
        modifier = Modifier
            .wrapContentHeight()
            .background(
                color = MaterialTheme.colorScheme.surface,
                shape = MaterialTheme.shapes.large
            )
            .padding(horizontal = 24.dp, vertical = 16.dp)
    ) {
        Text(
            text = "版本升级",
            modifier = Modifier.align(Alignment.CenterHorizontally),
            fontSize = 16.sp,
            fontWeight = FontWeight.Medium,
        )

        // The drawable has a fixed size of 81dp and 12dp of padding above and below it.
        Image(
            painter = painterResource(id = R.drawable.upgrading),
            contentDescription = "upgrading",
            modifier = Modifier
                .align(Alignment.CenterHorizontally)
                .padding(top = 12.dp, bottom = 12.dp)
                .size(81.dp)
        )

        Text(
            text = "升级中...",
            modifier = Modifier.align(Alignment.CenterHorizontally),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 14.sp,
        )

    }
}

/**
 * Renders the progress view alone inside the app theme.
 */
@Composable
private fun OtaDoingPreview() {
    ElmevikTheme {
        OtaDoingView()
    }
}
