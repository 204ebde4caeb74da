package com.elmevik.smarthome.page.product

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * The RowScope receiver matches a Material3 Button content slot, so this can be passed as a label.
 */
val productGuideButtonLabel: @Composable RowScope.() -> Unit = {
    Text(text = "下一步")
}
