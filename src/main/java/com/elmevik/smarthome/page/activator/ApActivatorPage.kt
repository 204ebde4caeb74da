/*
 * Shows the device-adding screen: a title bar with back navigation, then a view chosen by the view
 * model's activation status. The progress view gets the status, hint and device name. It saves a
 * rename through the view model and opens device info with the view model's home, device, name and
 * room.
 */
package com.elmevik.smarthome.page.activator

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController

import com.elmevik.smarthome.page.activator.view.ActivateErrorView
import com.elmevik.smarthome.page.activator.view.ActivateProgressView
import com.elmevik.smarthome.router.navDeviceInfo
import com.elmevik.smarthome.router.navProductGuide
import com.elmevik.smarthome.widget.TitleBar

@Composable
fun ApActivatorPage(navController: NavController) {
    val vm = hiltViewModel<ApActivatorViewModel>()
    // Runs on every composition of this page, before any view model state is read below.
    vm.getSavedState(navController)
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        TitleBar(
            title = "添加设备",
            navBack = { navController.navigateUp() }
        )

        // Only Timeout and ERROR show the error view. Idle, Doing, Success and E10001 all fall
        // through to the progress view.
        when (vm.activateStatus.value) {
            ActivateStatus.Timeout, ActivateStatus.ERROR -> {
                ActivateErrorView {
                    // The error view's action opens the product guide with singleTop set.
                    navController.navProductGuide(singleTop = true)
                }
            }
            else -> ActivateProgressView(
                status = vm.activateStatus,
                hint = vm.hint,
                deviceName = vm.deviceName,
                onSave = { vm.deviceRename() },
                onEdit = {
                    navController.navDeviceInfo(vm.homeId,
                        vm.deviceId,
                        vm.deviceName.value,
                        vm.roomId
                    )
                }
            )
        }
    }
}
