/*
 * Composes the network-binding screen as a column laid out from the top-left. A title bar whose
 * back action pops the navigation stack sits above the Wi-Fi view, which receives the same
 * controller.
 */
package com.elmevik.smarthome.page.activator

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.navigation.NavController
import com.elmevik.smarthome.widget.TitleBar

@Composable
fun WifiSelectionPage(navController: NavController) {

    Column(
        modifier = Modifier
            .fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        TitleBar(
            "网络绑定",
            { navController.navigateUp() },
        )

        WifiView(navController)
    }
}
