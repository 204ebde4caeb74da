/*
 * Returns a click handler that opens device info and passes the alias as it stands at click time.
 */
package com.elmevik.smarthome.page.activator

import androidx.navigation.NavController
import com.elmevik.smarthome.router.navDeviceInfo

internal fun NavigateToDeviceInfo(
    navController: NavController,
    vo: SubDiscoveryResultVM,
): () -> Unit = {
    navController.navDeviceInfo(vo.homeId, vo.deviceId, vo.deviceAlias.value, vo.roomId)
}
