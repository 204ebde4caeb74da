/*
 * Guides the user to join the device hotspot. The page gets an ApGuideViewModel and, on each
 * resume, checks Wi-Fi through it with the NavController so the model can navigate. It renders
 * ApGuideView from the model's isML state.
 */
package com.elmevik.smarthome.page.activator

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.navigation.NavController
import com.elmevik.smarthome.router.navWifiSetting
import com.elmevik.smarthome.widget.TitleBar

/**
 * AP 配网引导：去系统 Wi-Fi 设置连接设备热点，回到本页时检查所连的 Wi-Fi（ML_ 开头进入 AP 配网，
 * SoftAP_/EZVIZ_ 开头进入萤石配网）
 */
@Composable
fun ApGuidePage(navController: NavController) {
    // hiltViewModel scopes the model to the current ViewModelStoreOwner, so the same model
    // survives recomposition.
    val model = hiltViewModel<ApGuideViewModel>()
    val lifecycleOwner = LocalLifecycleOwner.current
    // Each resume checks the Wi-Fi; the model skips the first one, when the page opens.
    DisposableEffect(lifecycleOwner) {
        // Only ON_RESUME matters; other lifecycle events are ignored.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) model.checkWifi(navController)
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // Removing the observer on dispose, or when lifecycleOwner changes, stops a page that has
        // been left from still checking Wi-Fi.
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }
    Column(Modifier.fillMaxSize()) {
        TitleBar("", { navController.navigateUp() })
        // Both callbacks open the Wi-Fi settings, so the button goes there in either state; only
        // its label and the hint change.
        ApGuideView(
            state = model.isML,
            onReConnect = { navController.navWifiSetting() },
            onConnected = { navController.navWifiSetting() }
        )
    }
}

/**
 * state 为 false 时表示所连 Wi-Fi 不是设备热点，按钮改为重新连接
 */
@Composable
fun ApGuideView(
    state: MutableState<Boolean>,
    onReConnect: () -> Unit,
    onConnected: () -> Unit
) {
    Column(
        Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            "将手机Wi-Fi连接到设备热点",
            modifier = Modifier.padding(top = 32.dp),
            style = MaterialTheme.typography.titleSmall
        )
        // Reading state.value here subscribes the view, so a new isML value redraws the text, its
        // colour and the button.
        Text(
            if (state.value) "热点名称以 ML_ 开头" else "当前连接的不是设备热点",
            modifier = Modifier.padding(top = 64.dp),
            color = if (state.value) MaterialTheme.colorScheme.onSecondaryContainer else MaterialTheme.colorScheme.error,
            style = MaterialTheme.typography.bodyMedium
        )
        // The weighted spacer takes the free height and pushes the button to the bottom.
        Spacer(Modifier.weight(1f))
        // A true state picks onConnected and the label 去连接; false picks onReConnect and 重新连接.
        Button(
            onClick = if (state.value) onConnected else onReConnect,
            modifier = Modifier
                .padding(horizontal = 24.dp)
                .padding(top = 4.dp, bottom = 40.dp)
                .fillMaxWidth()
                .height(46.dp),
            shape = MaterialTheme.shapes.small,
            content = if (state.value) {
                { Text(text = "去连接") }
            } else {
                { Text(text = "重新连接") }
            }
        )
    }
}
