/*
 * Stores composable lambdas as fields of a singleton object, so each lambda is built once and the
 * same instance is reused: two 15sp button labels for RowScope slots, and two previews.
 */
package com.elmevik.smarthome.page.ota

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.sp

/**
 * OtaDialog 中用到的可组合 lambda 单例
 *
 * @see OtaView
 */
object ComposableSingletonsOtaDialogKt {

    internal val cancelLabel: @Composable RowScope.() -> Unit = {
        /* this: RowScope */
        Text("取消", fontSize = 15.sp)
    }

    internal val confirmLabel: @Composable RowScope.() -> Unit = {
        /* this: RowScope */
        Text("确定", fontSize = 15.sp)
    }

    internal val otaViewPreview: @Composable () -> Unit = {
        val openDialog = remember {
            mutableStateOf(
                false
            )
        }
        OtaView(
            "1、修改bug\n2、改善性能",
            openDialog
        )
    }

    internal val otaDoingViewPreview: @Composable () -> Unit = {
        OtaDoingView()
    }
}
