/*
 * Returns a click handler that opens device info for a child device, reading the alias only when
 * clicked, so edits carry over.
 */
package com.elmevik.smarthome.page.activator

import androidx.navigation.NavController
import com.elmevik.smarthome.router.navDeviceInfo

internal fun NavigateToChildDeviceInfo(
    navController: NavController,
    child: SubDiscoveryResultVM,
): () -> Unit = {
    navController.navDeviceInfo(child.homeId,
        child.deviceId,
        child.deviceAlias.value,
        child.roomId
    )
}
