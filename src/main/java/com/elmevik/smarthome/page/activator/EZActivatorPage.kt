/*
 * Shows the device activation screen: a title bar above an error view or a progress view, chosen
 * by the view model's activateStatus. Timeout and ERROR both show the error view, whose action
 * returns to the product guide. Every other status shows progress with the hint and device name.
 * Saving there renames the device, and editing opens the device info page.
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

/**
 * 设备配网页面
 */
@Composable
fun EZActivatorPage(navController: NavController) {
    val model: EZActivatorViewModel = hiltViewModel()
    // This call is in the composable body, so it runs again on each recomposition, before the
    // status below is read.
    model.getSavedState(navController)
    Column(
        Modifier
            .fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        TitleBar(
            title = "添加设备",
            navBack = { navController.navigateUp() },
        )
        when (model.activateStatus.value) {
            ActivateStatus.Timeout,
            ActivateStatus.ERROR -> {
                ActivateErrorView {
                    navController.navProductGuide(true)
                }
            }
            else ->
                ActivateProgressView(
                    status = model.activateStatus,
                    hint = model.hint,
                    deviceName = model.deviceName,
                    onSave = { model.deviceRename() },
                    onEdit = {
                        navController.navDeviceInfo(model.homeId,
                            model.deviceId,
                            model.deviceName.value,
                            model.roomId
                        )
                    },
                )
        }
    }
}
