/*
 * Renders the device-activation screens: a percentage dial driven by an ActivateStatus, a
 * device-name editor with a save button shown only on success, and error layouts built from one
 * shared template. ActivateProgressView reads status and hint as Compose State, so a status change
 * recomposes it and swaps which LaunchedEffect animates a single remembered Animatable toward 100.
 * ActivateErrorContentView supplies the empty dial, the title, a content slot and a bottom confirm
 * button. ActivateErrorView and GatewayErrorView fill that template with their own texts and pass
 * their retry callback as the button action.
 */
package com.elmevik.smarthome.page.activator.view

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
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
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayout
import com.elmevik.smarthome.R
import com.elmevik.smarthome.page.activator.ActivateStatus
import com.elmevik.smarthome.theme.ElmevikTheme
import com.elmevik.smarthome.widget.AuTextField
import com.elmevik.smarthome.widget.CircleProgress

/**
 * @description：通用的激活进度展示样式
 */
@Composable
fun ActivateProgressView(
    status: State<ActivateStatus>, // 激活进度状态
    hint: State<String>, // 下方的提示信息
    deviceName: MutableState<String>, // 设备名称输入框
    onSave: () -> Unit, // 点击保存时回调
    onEdit: () -> Unit // 点击编辑时回调
) {
    // Remembered across recompositions, so moving from Doing to Success continues from the current
    // value instead of restarting. The value is a percentage from 0 to 100, not a 0 to 1 fraction,
    // and is passed to CircleProgress unchanged.
    val progress = remember { Animatable(0f) }
    when (status.value) {
        ActivateStatus.Doing -> {
            // The key is the State holder, which stays the same when its value changes. This
            // effect is cancelled because its branch leaves composition when the status stops
            // being Doing. The tween lasts 180000 ms (3 minutes), and its decelerating easing
            // covers most of the distance early and then creeps toward 100.
            LaunchedEffect(status) {
                progress.animateTo(
                    100f, animationSpec = tween(
                        // 持续时间
                        3 * 60 * 1000, easing = LinearOutSlowInEasing
                    )
                )
            }
        }
        ActivateStatus.Success -> {
            // If Success arrives while progress is still 0, for example on a screen that opens
            // already in Success, the dial jumps straight to 100. Otherwise the remaining distance
            // is finished linearly in 500 ms, for example from 62 to 100. The two branches are
            // separate call sites, so each one is its own effect.
            if (progress.value == 0f) LaunchedEffect(status) { progress.snapTo(100f) }
            else LaunchedEffect(status) {
                progress.animateTo(
                    100f, animationSpec = tween(
                        // 成功的时候加速一下
                        500, easing = LinearEasing
                    )
                )
            }
        }
        else -> {}
    }

    Column(Modifier.fillMaxSize().padding(horizontal = 23.dp)) {
        ConstraintLayout(
            Modifier.align(Alignment.CenterHorizontally)
                .padding(top = 72.dp)
        ) {
            // The number is centred in the dial, and the percent sign is positioned relative to
            // the number's reference.
            val (valueRef, percentRef) = createRefs()

            CircleProgress(modifier = Modifier.size(189.dp), progress = progress.value)

            // toInt truncates, so a value of 99.7 shows 99 until the animation actually reaches
            // 100.
            Text(
                text = "${progress.value.toInt()}",
                modifier = Modifier.constrainAs(valueRef) {
                    top.linkTo(parent.top)
                    bottom.linkTo(parent.bottom)
                    start.linkTo(parent.start)
                    end.linkTo(parent.end)
                },
                color = MaterialTheme.colorScheme.onBackground,
                fontSize = 40.sp // 表盘上的字体是40sp
            )

            Text(
                text = "%",
                modifier = Modifier.constrainAs(percentRef) {
                    // The percent sign sits right after the number, with its bottom 6dp above the
                    // number's bottom.
                    bottom.linkTo(valueRef.bottom, 6.dp)
                    start.linkTo(valueRef.end)
                },
                color = MaterialTheme.colorScheme.onBackground,
                fontSize = 19.sp // 百分号字体是19sp
            )
        }

        Text(
            text = hint.value, modifier = Modifier
                .align(Alignment.CenterHorizontally)
                .padding(top = 16.dp),
            color = MaterialTheme.colorScheme.onBackground,
            style = MaterialTheme.typography.bodyMedium
        )

        // The name editor and save button appear only in Success. In every other state the column
        // ends at the hint text.
        if (status.value == ActivateStatus.Success) {
            DeviceNameView(deviceName, onEdit)

            // The weighted spacer takes all the leftover height, which pins the save button to the
            // bottom padding.
            Spacer(Modifier.weight(1f))

            Button(
                { onSave() }, modifier = Modifier
                    .padding(bottom = 40.dp)
                    .fillMaxWidth()
                    .height(46.dp), // 高度统一
                shape = MaterialTheme.shapes.small
            ) {
                Text(text = "保存")
            }
        }
    }
}

@Composable
private fun DeviceNameView(
    deviceName: MutableState<String>,
    onEdit: () -> Unit
) {
    Row(
        Modifier
            .fillMaxWidth()
            .padding(top = 89.dp),
        verticalAlignment = Alignment.Top
    ) {
        // The row is top-aligned, but this label centres itself vertically against the 46dp text
        // field beside it.
        Text(
            text = "设备名称",
            modifier = Modifier
                .align(Alignment.CenterVertically)
                .padding(end = 12.dp),
            color = MaterialTheme.colorScheme.onBackground,
            style = MaterialTheme.typography.titleSmall
        )

        // A change longer than 50 characters is rejected as a whole rather than cut down. A paste
        // that would pass the limit leaves the previous name unchanged. The edit icon calls only
        // onEdit and does not touch deviceName.
        AuTextField(
            value = deviceName.value, onValueChange = {
                // 名字长度不超过50才能输入
                if (it.length <= 50) deviceName.value = it
            },
            modifier = Modifier
                .fillMaxWidth()
                .height(46.dp),
            placeholder = "请输入设备名称",
            trailingIcon = {
                Icon(
                    painter = painterResource(id = R.drawable.edit),
                    contentDescription = "edit",
                    modifier = Modifier
                        .size(24.dp, 24.dp)
                        .clickable { onEdit() }
                )
            },
        )
    }
}

@Preview
@Composable
private fun ActivateProgressViewPreview() {
    ElmevikTheme {
        // The status is fixed at Doing, so the preview shows the start of the three-minute
        // progress animation.
        ActivateProgressView(
            status = remember { mutableStateOf(ActivateStatus.Doing) },
            deviceName = remember {
                mutableStateOf("")
            },
            hint = remember {
                mutableStateOf("激活中，请耐心等待...")
            },
            onEdit = {},
            onSave = {}
        )
    }
}

/**
 * This is the shared error frame. The dial is drawn with progress 0, and the title sits centred
 * over it in the error colour. The caller's content follows in this Column's scope after a 16dp
 * gap. A weighted spacer then pushes the confirm button to the bottom. content defaults to
 * nothing, which leaves only the dial, the title and the button.
 */
@Composable
fun ActivateErrorContentView(
    title: String,
    confirmText: String,
    confirm: () -> Unit,
    content: @Composable ColumnScope.() -> Unit = {}
) {
    Column(Modifier.fillMaxSize().padding(horizontal = 23.dp)) {
        Box(
            Modifier.align(Alignment.CenterHorizontally)
                .padding(top = 72.dp),
            contentAlignment = Alignment.Center
        ) {
            CircleProgress(modifier = Modifier.size(189.dp), progress = 0f)

            Text(
                text = title,
                color = MaterialTheme.colorScheme.error,
                fontSize = 40.sp // 表盘上的字体是40sp
            )
        }

        Spacer(Modifier.height(16.dp))

        // 下边的内容
        content()

        Spacer(Modifier.weight(1f))

        Button(
            confirm, modifier = Modifier
                .padding(bottom = 40.dp)
                .fillMaxWidth()
                .height(46.dp), // 高度统一
            shape = MaterialTheme.shapes.small
        ) {
            Text(text = confirmText)
        }
    }
}

@Composable
fun ActivateErrorView(
    onRetry: () -> Unit
) {
    // The arguments are positional: the dial title, the button label, and onRetry as the button's
    // action.
    ActivateErrorContentView(
        "失败", "按步骤重试", onRetry
    ) {
        // The inner column starts 72dp below the template's gap and stacks the failure message
        // above the contact instructions.
        Column(
            Modifier
                .padding(top = 72.dp)
        ) {
            Text(
                text = "激活失败，网关无法连接网络，请重试。",
                color = MaterialTheme.colorScheme.onBackground,
                style = MaterialTheme.typography.bodyMedium,
            )

            Text(
                text = "若多次重试仍无法激活成功，请发邮件至 support@service.example，并附带登录手机号和网关设备序列号信息，我们将尽快处理。",
                Modifier
                    .padding(top = 12.dp)
                    .fillMaxWidth(),
                color = MaterialTheme.colorScheme.onBackground,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    }
}

@Preview
@Composable
private fun ActivateTimeoutViewPreview() {
    ElmevikTheme {
        ActivateErrorView {

        }
    }
}

@Composable
fun GatewayErrorView(
    onRetry: () -> Unit
) {
    // The layout is the same, but the button label describes resetting the cloud data. Pressing
    // the button still only calls onRetry.
    ActivateErrorContentView(
        "提示", "重置云端数据并重新添加网关", onRetry
    ) {
        // Without an inner column, this single paragraph carries the 72dp top offset itself and
        // fills the width.
        Text(
            text = "当前网关为聚合中心正常使用后再加入社区使用，若已加入其他社区，需要重置配置信息后再重新添加网关。",
            Modifier
                .padding(top = 72.dp)
                .fillMaxWidth(),
            color = MaterialTheme.colorScheme.onBackground,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}

@Preview
@Composable
private fun GatewayErrorViewPreview() {
    ElmevikTheme {
        GatewayErrorView {

        }
    }
}
