/*
 * Drives the gateway-adding screen from a Hilt view model whose step and activation status pick
 * which view is shown. Before that view appears, the page may first ask the user to turn on
 * Bluetooth. Retry actions send the user back to the product guide. A countdown dialog whose
 * visibility the model controls posts a cancel event on the default EventBus when it is dismissed.
 */
package com.elmevik.smarthome.page.activator

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.elmevik.entity.event.DeviceAddEvent
import com.elmevik.smarthome.page.activator.view.ActivateProgressView
import com.elmevik.smarthome.page.activator.view.ActivateSearchErrorView
import com.elmevik.smarthome.page.activator.view.ActivateSearchView
import com.elmevik.smarthome.page.activator.view.ActivateErrorView
import com.elmevik.smarthome.page.activator.view.GatewayErrorView
import com.elmevik.smarthome.router.navDeviceInfo
import com.elmevik.smarthome.router.navProductGuide
import com.elmevik.smarthome.widget.CountdownDialog
import com.elmevik.smarthome.widget.TitleBar
import org.greenrobot.eventbus.EventBus

@Composable
fun GwActivatorPage(navController: NavController) {
    val model = hiltViewModel<GwActivatorViewModel>()
    // This call runs on every recomposition of the page, not only once.
    model.getSavedState(navController)
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        TitleBar("添加设备", navBack = {navController.navigateUp()})

        // When Bluetooth is required, the step view appears only after the user agrees to enable
        // it; declining navigates back.
        if (model.needBLE()) {
            RequestEnableBLE({ navController.navigateUp()}) {
                GwActivatorView(navController, model)
            }
        }
        else GwActivatorView(navController, model)
    }

    val showCountdownDialog = model.showCountdownDialog
    // Both dialog texts are remembered so they stay the same state objects across recompositions.
    val promptText = remember { mutableStateOf("提示") }
    val successText =remember { mutableStateOf("网络配置成功") }
    // Dismissing the dialog only posts DeviceAddEvent.cancel(); it does no navigation here.
    CountdownDialog(
        show = showCountdownDialog,
        title = promptText,
        message = successText,

        onDismiss = {
            EventBus.getDefault().post(DeviceAddEvent.cancel())
        }
    )
}

@Composable
private fun GwActivatorView(navController: NavController, model: GwActivatorViewModel) {
    // The view is chosen by step first and then by status; any other step renders nothing.
    when (model.step.value) {
        ActivateStep.Search -> {
            // During Search only Timeout shows the error view with the FAQ; every other status
            // keeps the search view.
            if (model.activateStatus.value == ActivateStatus.Timeout) {
                ActivateSearchErrorView(faq = model.faq, onRetry = {
                    navController.navProductGuide(true)
                })
            }
            else ActivateSearchView()
        }
        ActivateStep.Activate -> {
            when (model.activateStatus.value) {
                ActivateStatus.ERROR, ActivateStatus.Timeout -> {
                    ActivateErrorView(onRetry = {
                        navController.navProductGuide(true)
                    })
                }

                ActivateStatus.E10001 -> {
                    // For E10001 the device is reset before returning to the product guide.
                    GatewayErrorView {
                        model.resetDevice()
                        navController.navProductGuide(true)
                    }
                }

                else -> {
                    // Every remaining status shows progress. The edit action passes the current
                    // device name value to the info page.
                    ActivateProgressView(
                        status = model.activateStatus,
                        hint = model.hint,
                        deviceName = model.deviceName,
                        onSave = {
                            model.deviceRename()
                        },
                        onEdit = {
                            navController.navDeviceInfo(model.homeId, model.deviceId, model.deviceName.value, model.roomId)
                        }
                    )
                }
            }
        }
        else -> {

        }
    }
}

/**
 * 启用蓝牙
 */
@Composable
fun RequestEnableBLE(navBack: () -> Unit, content: @Composable () -> Unit) {
    // 存放请求返回值
    val isEnableBLE = remember { mutableStateOf<Boolean?>(null) }
    // 请求开启蓝牙
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        // This result is three-valued: null until a result arrives, true on RESULT_OK, and false
        // for any other result code, including cancel.
        isEnableBLE.value = (it.resultCode == Activity.RESULT_OK)
    }
    if (isEnableBLE.value == true) {
        content()
    }
    // 用户选择不开启蓝牙，返回
    else if (isEnableBLE.value == false) {
        // The constant key makes this effect run once while this branch stays composed, so navBack
        // is not repeated on recomposition.
        LaunchedEffect(true) {
            navBack()
        }
    }
    // 尚无结果，发起开启蓝牙请求
    else {
        LaunchedEffect(true) {
            // Launching from an effect rather than the composable body keeps the request from
            // firing again on every recomposition while the result is still null.
            launcher.launch(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE))
        }
    }
}
