/*
 * Holds composable lambdas for the Wi-Fi flow: a permission rationale built from three fixed
 * lines, two 15sp RowScope labels for dialog buttons, and a WifiSettingDialog.
 */
package com.elmevik.smarthome.page.activator

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.sp

import com.elmevik.smarthome.widget.PermissionRationaleView

object `ComposableSingletons$WifiViewKt` {
    @Suppress("PropertyName")
    internal val `lambda-1`: @Composable () -> Unit = { PermissionRationaleView(listOf(
        "需要使用定位权限：",
        "1.用于获取Wi-Fi名",
        "2.用于使用蓝牙"
    )) }

    @Suppress("PropertyName")
    internal val `lambda-2`: @Composable RowScope.() -> Unit = { Text(text = "去设置", fontSize = 15.sp) }

    @Suppress("PropertyName")
    internal val `lambda-3`: @Composable RowScope.() -> Unit = { Text(text = "已完成设置，忽略", fontSize = 15.sp) }

    /**
     * The dialog receives a remembered state that begins true and survives recomposition, plus
     * empty callbacks for both navigation targets.
     */
    @Suppress("PropertyName")
    internal val `lambda-4`: @Composable () -> Unit = { WifiSettingDialog(state = remember { mutableStateOf(true) }, navWifiSetting = {}, navWifiFaq = {}) }
}
