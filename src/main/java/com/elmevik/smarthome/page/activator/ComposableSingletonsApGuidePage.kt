/*
 * Holds fixed composable lambdas for the AP guide page: two text labels for RowScope slots such as
 * button contents, and one full ApGuideView.
 */
package com.elmevik.smarthome.page.activator

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember

object `ComposableSingletons$ApGuidePageKt` {
    @Suppress("PropertyName")
    internal val `lambda-1`: @Composable RowScope.() -> Unit = { Text(text = "去连接") }

    @Suppress("PropertyName")
    internal val `lambda-2`: @Composable RowScope.() -> Unit = { Text(text = "重新连接") }

    /**
     * ApGuideView gets a remembered flag that starts false and empty connect callbacks, so it
     * renders without outside state.
     */
    @Suppress("PropertyName")
    internal val `lambda-3`: @Composable () -> Unit = { ApGuideView(state = remember { mutableStateOf(false) }, onReConnect = {}, onConnected = {}) }
}
