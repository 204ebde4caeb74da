/*
 * Holds one composable lambda that shows GatewayItem for a DeviceVO with a long name, status
 * "online" and an empty click handler.
 */
package com.elmevik.smarthome.page.activator

import androidx.compose.runtime.Composable

import com.elmevik.entity.vo.DeviceVO

object `ComposableSingletons$GatewaySelectionPageKt` {
    @Suppress("PropertyName")
    internal val `lambda-1`: @Composable () -> Unit = { GatewayItem(vo = DeviceVO("", "", "一二三四五六七八九十测试网关名字最大长度", "", "", "", "", "online"), onClick = {}) }
}
