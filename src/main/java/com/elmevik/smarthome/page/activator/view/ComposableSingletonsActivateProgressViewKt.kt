/*
 * Holds fixed composable lambdas for the activation progress screens: a button label, hint blocks
 * and preview bodies. Each lambda is stored once as a val of the object, so every caller shares
 * the same instance instead of building a new lambda on each recomposition. Hint lambdas take a
 * ColumnScope receiver and the label takes a RowScope receiver, so each can only be invoked from a
 * matching column or row content slot.
 */
package com.elmevik.smarthome.page.activator.view

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.elmevik.smarthome.page.activator.ActivateStatus

object ComposableSingletonsActivateProgressViewKt {
    internal val saveAndGoHomeLabel: @Composable RowScope.() -> Unit = {
        Text("保存并返回首页")
    }
    /**
     * Each state is created inside remember, so it keeps its value across recompositions; the
     * preview renders ActivateProgressView with status Success, a starting hint and an empty
     * device name, and its save and edit callbacks do nothing.
     */
    internal val activateProgressViewPreview: @Composable () -> Unit = {
        val status = remember { mutableStateOf(ActivateStatus.Success) }
        val tip = remember { mutableStateOf("开始连接设备...") }
        val nickname = remember { mutableStateOf("") }
        ActivateProgressView(
            status = status,
            hint = tip,
            deviceName = nickname,
            onSave = {},
            onEdit = {})
    }
    /**
     * Emits no composables, so a column slot given this lambda adds no children.
     */
    internal val emptyHint: @Composable ColumnScope.() -> Unit = {
    }
    /**
     * Two texts stacked with 4.dp top padding each: a 15.sp medium-weight heading, then a 14.sp
     * list whose two numbered lines are joined with a newline into a single Text.
     */
    internal val connectFailedHint: @Composable ColumnScope.() -> Unit = {
        Text(
            "设备连接失败，您可以尝试：",modifier = Modifier.padding(top = 4.dp),
            fontSize = 15.sp, fontWeight = FontWeight.Medium)
        Text(
            " 1.请联系商品经销商确认设备是否合规\n" +
                    " 2.请重新添加",
            modifier = Modifier.padding(top = 4.dp),
            color = MaterialTheme.colorScheme.onSecondaryContainer,
            fontSize = 14.sp
        )
    }
    internal val activateErrorViewPreview: @Composable () -> Unit = {
        val tip = remember { mutableStateOf(
            "未扫描到附近设备，请确认设备已重置成功后，重新尝试扫描。") }
        ActivateErrorView(
            onRetry = {},
        )
    }
    /**
     * Three 14.sp texts separated by 4.dp top padding; the last one uses the theme error colour
     * and medium weight, which sets the warning apart from the steps above it.
     */
    internal val gatewayResetHint: @Composable ColumnScope.() -> Unit = {
        Text(
            "该网关所在房源未完成施工，若需要添加该网关，请在按如下步骤操作：",modifier = Modifier.padding(top = 4.dp),
            fontSize = 14.sp)
        Text(
            " 1.长按网关设备10秒，重置设备；\n" +
                    " 2.重新添加网关；",
            modifier = Modifier.padding(top = 4.dp),
            fontSize = 14.sp
        )
        Text(
            "注：该操作会清空网关数据，请谨慎操作！！！",
            modifier = Modifier.padding(top = 4.dp),
            color = MaterialTheme.colorScheme.error,
            fontSize = 14.sp, fontWeight = FontWeight.Medium)
    }
    /**
     * Shows GatewayErrorView with a retry callback that does nothing.
     */
    internal val gatewayErrorViewPreview: @Composable () -> Unit = {
        GatewayErrorView(onRetry = {})
    }
}
