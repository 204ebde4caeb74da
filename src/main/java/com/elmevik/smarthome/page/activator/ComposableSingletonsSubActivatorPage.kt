/*
 * Provides two composable lambdas that each lay out the entries from mockSubDiscoveryList in a
 * LazyColumn with 12dp padding. The first shows SubDiscoveryItem rows separated by 12dp spacers.
 * The second shows SubDiscoveryEditItem rows on a medium-shaped surface background, separated by
 * outline-coloured dividers.
 */
package com.elmevik.smarthome.page.activator

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Divider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.compose.rememberNavController

object `ComposableSingletons$SubActivatorPageKt` {
    @Suppress("PropertyName")
    internal val `lambda-1`: @Composable () -> Unit = { val list = mockSubDiscoveryList()
    LazyColumn(modifier = Modifier
        .padding(12.dp)
        .fillMaxWidth()) {
        // Rows are emitted by count and index, and each row reads list[index]. The list is not
        // remembered, so it is fetched again on every recomposition of this lambda.
        items(count = list.size) { index ->
            SubDiscoveryItem(vm = list[index])
            // Only indices below lastIndex add a gap. With three entries, spacers follow rows 0
            // and 1 and none trails the last row, and an empty list emits nothing.
            if (index < list.lastIndex) {
                Spacer(modifier = Modifier.height(12.dp))
            }
        }
    } }

    /**
     * A single remembered NavController is handed to every edit row. The outer padding sits
     * outside the background, and the 6dp vertical padding sits inside it.
     */
    @Suppress("PropertyName")
    internal val `lambda-2`: @Composable () -> Unit = { val list = mockSubDiscoveryList()
    val navController = rememberNavController()
    LazyColumn(
        modifier = Modifier
            .padding(12.dp)
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.surface, MaterialTheme.shapes.medium)
            .padding(vertical = 6.dp)
    ) {
        items(count = list.size) { index ->
            SubDiscoveryEditItem(vm = list[index], controller = navController)
            // The same lastIndex rule puts dividers only between rows, inset 15dp horizontally.
            if (index < list.lastIndex) {
                Divider(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 15.dp)
                        .padding(vertical = 6.dp),
                    thickness = 1.dp,
                    color = MaterialTheme.colorScheme.outline
                )
            }
        }
    } }
}
