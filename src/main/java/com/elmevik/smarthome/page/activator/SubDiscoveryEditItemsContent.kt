/*
 * Returns a lazy-list item lambda that looks up the entry at the given index and renders its
 * editable row, passing the navigation controller on to that row.
 */
package com.elmevik.smarthome.page.activator

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Divider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

// Item content for the editable sub-device list, with a divider between items.
internal fun SubDiscoveryEditItemsContent(
    list: List<SubDiscoveryResultVM>,
    navController: NavController,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val child = list[index]
    SubDiscoveryEditItem(child, navController)

    if (index < list.lastIndex) {
        // Drawn only after items before the last, so the final row has no trailing divider; with
        // three items, indices 0 and 1 each get one.
        Divider(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 15.dp)
                .padding(vertical = 6.dp),
            thickness = 1.dp,
            color = MaterialTheme.colorScheme.outline
        )
    }
}
