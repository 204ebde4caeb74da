/*
 * Drives the Wi-Fi credentials step of device activation. WifiView passes a permission list, a
 * rationale text and the screen content to PermissionsRequest. That content re-checks whether
 * Wi-Fi is enabled each time the screen resumes and shows WifiField bound to the view model's ssid
 * and key. WifiSettingDialog is driven by the model's showConfirm flag and sits outside the
 * permission content. On confirm, the model's commit runs before the optional onNext callback.
 */
package com.elmevik.smarthome.page.activator

import android.Manifest
import android.os.Build
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.navigation.NavController
import com.elmevik.smarthome.page.activator.view.WifiField
import com.elmevik.smarthome.router.navWifiFaq
import com.elmevik.smarthome.router.navWifiSetting
import com.elmevik.smarthome.theme.ElmevikTheme
import com.elmevik.smarthome.widget.PermissionsRequest

@Composable
fun WifiView(navController: NavController, onNext: (() -> Unit)? = null) {
    // hiltViewModel returns the instance held by the nearest ViewModelStoreOwner, so
    // recompositions reuse the same model and its state.
    val model = hiltViewModel<WifiSelectionViewModel>()
    PermissionsRequest(
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            listOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        } else {
            listOf(
                Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
            )
        },
        {
            // Composable slot holding the text that explains why the permissions are needed. The
            // trailing lambda below is the screen content.
            Text(text = "联网成功后，可以直接在手机上控制智能设备，需要您授权以下权限，以便让 APP 连接到智能设备")
        },
    ) {
        val lifecycleOwner = LocalLifecycleOwner.current
        // Keyed on lifecycleOwner: if the owner changes, onDispose removes the old observer before
        // a new one is added. Without onDispose, the observer would keep calling the model after
        // this content leaves composition.
        DisposableEffect(lifecycleOwner) {
            val observer = LifecycleEventObserver { _, event ->
                if (event == Lifecycle.Event.ON_RESUME) {
                    // 当应用返回前台时，更新Wi-Fi的enable状态
                    model.checkWifiEnable()
                }
            }
            // Adding an observer to a lifecycle that is already resumed replays the missed events
            // up to ON_RESUME. So checkWifiEnable also runs once on first composition, not only
            // after returning from the background.
            lifecycleOwner.lifecycle.addObserver(observer)
            onDispose {
                lifecycleOwner.lifecycle.removeObserver(observer)
            }
        }
        WifiField(
            ssid = model.ssid,
            key = model.key,
            navWifiSetting = { navController.navWifiSetting() },
            navWifiFaq = { navController.navWifiFaq() },
            onNext = {
                model.commit()
                onNext?.invoke()
            },
        )
    }
    // Rendered outside the PermissionsRequest content, so whether it shows depends only on
    // showConfirm.
    WifiSettingDialog(
        state = model.showConfirm,
        navWifiSetting = { navController.navWifiSetting() },
        navWifiFaq = { navController.navWifiFaq() },
    )
}

@Composable
internal fun WifiSettingDialog(
    state: MutableState<Boolean>,
    navWifiSetting: () -> Unit,
    navWifiFaq: () -> Unit,
) {
    // The dialog exists only while state.value is true. A back press or an outside tap sets it
    // false, and because state is a shared MutableState, the owner sees the change too.
    if (state.value) {
        Dialog(
            onDismissRequest = { state.value = false },
        ) {
            Column(
                modifier = Modifier,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // The weighted spacer takes the remaining height, pushing the card toward the
                // bottom of the dialog area, 40dp above the edge.
                Spacer(Modifier.weight(1f))
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .wrapContentHeight()
                        .padding(bottom = 40.dp)
                        .background(
                            MaterialTheme.colorScheme.surface,
                            MaterialTheme.shapes.large,
                        )
                        .padding(vertical = 16.dp),
                ) {
                    // Tells the user to switch a 5GHz network to 2.4GHz before continuing.
                    Text(
                        modifier = Modifier.align(Alignment.CenterHorizontally),
                        style = MaterialTheme.typography.bodySmall,
                        text = "如果你的Wi-Fi是5GHz的，请先设置为2.4GHz",
                        color = MaterialTheme.colorScheme.onSurface,
                    )
                    // Tappable text that opens the FAQ. It does not change state, so the dialog
                    // stays showing.
                    Text(
                        modifier = Modifier
                            .padding(top = 4.dp)
                            .align(Alignment.CenterHorizontally)
                            .clickable(onClick = navWifiFaq),
                        style = MaterialTheme.typography.bodySmall,
                        text = "常见路由器的设置方法",
                        color = MaterialTheme.colorScheme.primary,
                    )
                    // Navigates to Wi-Fi settings without clearing state, so the dialog is still
                    // shown when the user returns.
                    Button(
                        onClick = navWifiSetting,
                        modifier = Modifier
                            .padding(top = 16.dp)
                            .padding(horizontal = 24.dp)
                            .fillMaxWidth()
                            .height(46.dp),
                        shape = MaterialTheme.shapes.small,
                        colors = ButtonDefaults.buttonColors(
                            containerColor = MaterialTheme.colorScheme.primary,
                            contentColor = MaterialTheme.colorScheme.onPrimary,
                            disabledContainerColor = MaterialTheme.colorScheme.primary,
                        ),
                    ) {
                        Text(text = "去设置")
                    }
                    // Only hides the dialog. It does not notify the model or navigate anywhere.
                    Button(
                        onClick = { state.value = false },
                        modifier = Modifier
                            .padding(top = 12.dp)
                            .padding(horizontal = 24.dp)
                            .fillMaxWidth()
                            .height(46.dp),
                        shape = MaterialTheme.shapes.small,
                        colors = ButtonDefaults.buttonColors(
                            containerColor = MaterialTheme.colorScheme.secondaryContainer,
                            contentColor = MaterialTheme.colorScheme.primary,
                            disabledContainerColor = MaterialTheme.colorScheme.secondaryContainer,
                        ),
                    ) {
                        Text(text = "我已经设置为2.4GHz")
                    }
                }
            }
        }
    }
}

@Preview
@Composable
private fun WifiSettingPreview() = ElmevikTheme {
}
