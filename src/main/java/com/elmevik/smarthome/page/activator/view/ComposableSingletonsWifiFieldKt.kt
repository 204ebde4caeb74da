/*
 * Stores the next-step button label and a preview body for WifiField, each created once as a val
 * of the object and reused by all callers.
 */
package com.elmevik.smarthome.page.activator.view

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember

object ComposableSingletonsWifiFieldKt {
    internal val nextLabel: @Composable RowScope.() -> Unit = {
        Text("下一步")
    }
    /**
     * Both states start empty and are held with remember, so any value WifiField writes into them
     * survives recomposition; the three callbacks do nothing.
     */
    internal val wifiFieldPreview: @Composable () -> Unit = {
        val ssid = remember { mutableStateOf("") }
        val password = remember { mutableStateOf("") }
        WifiField(
            ssid = ssid,
            key = password,
            navWifiSetting = {},
            navWifiFaq = {},
            onNext = {},
        )
    }
}
