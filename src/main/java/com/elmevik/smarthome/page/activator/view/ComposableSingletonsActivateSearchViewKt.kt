/*
 * Keeps shared composable lambdas for the device search screens: two RowScope button labels and
 * three preview bodies that call the search views with retry callbacks that do nothing.
 */
package com.elmevik.smarthome.page.activator.view

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember

object ComposableSingletonsActivateSearchViewKt {
    internal val activateSearchViewPreview: @Composable () -> Unit = {
        ActivateSearchView()
    }
    internal val retryByStepsLabel: @Composable RowScope.() -> Unit = {
        Text("按步骤重试")
    }
    /**
     * The three steps are one string split by newlines, held in remembered state so the preview
     * can pass it as faq.
     */
    internal val activateSearchErrorViewPreview: @Composable () -> Unit = {
        val tip = remember { mutableStateOf("1.确认设备已重置\n" +
                "2.检查Wi-Fi是否为2.4GHz\n" +
                "3.核对Wi-Fi密码是否正确") }
        ActivateSearchErrorView(
            faq = tip,
            onRetry = {},
        )
    }
    internal val rescanLabel: @Composable RowScope.() -> Unit = {
        Text("重新扫描")
    }
    internal val activateSearchError2ViewPreview: @Composable () -> Unit = {
        ActivateSearchError2View(
            onRetry = {},
        )
    }
}
