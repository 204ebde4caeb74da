/*
 * Stores two composable lambdas for the EZ guide page: a RowScope text label, and EZGuideView
 * built with a remembered SSID string and empty navigation callbacks.
 */
package com.elmevik.smarthome.page.activator

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember

object `ComposableSingletons$EZGuidePageKt` {
    @Suppress("PropertyName")
    internal val `lambda-1`: @Composable RowScope.() -> Unit = { Text(text = "确认连接") }

    @Suppress("PropertyName")
    internal val `lambda-2`: @Composable () -> Unit = { EZGuideView(ssid = remember { mutableStateOf("SoftAP_XXXX") }, navBack = {}, navNext = {}) }
}
