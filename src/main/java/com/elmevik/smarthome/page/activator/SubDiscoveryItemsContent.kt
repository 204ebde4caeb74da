package com.elmevik.smarthome.page.activator

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Item content for the list of discovered sub-devices, with a spacer between items.
internal fun SubDiscoveryItemsContent(
    list: List<SubDiscoveryResultVM>,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    SubDiscoveryItem(list[index])
    if (index < list.lastIndex) {
        // Spacer only between items: the last index gets none, so a one-item list has no spacing.
        Spacer(Modifier.height(12.dp))
    }
}
