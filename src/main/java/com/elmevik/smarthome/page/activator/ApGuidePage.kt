package com.elmevik.smarthome.page.activator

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
 * AP guide: the user joins the device's hotspot in the system settings; back on this page the
 * view model reads the SSID and moves on to the matching activator.
 */
@Composable
fun ApGuidePage(navController: NavController) {
    val model = hiltViewModel<ApGuideViewModel>()
    val lifecycleOwner = LocalLifecycleOwner.current
    // The first resume only arms the check; each later one (back from the settings) reads the SSID.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) model.checkWifi(navController)
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }
    Column(Modifier.fillMaxSize()) {
        TitleBar("添加设备", navBack = { navController.navigateUp() })
        ApGuideView(model.isML, { navController.navWifiSetting() }, { navController.navWifiSetting() })
    }
}

@Composable
private fun ApGuideView(state: MutableState<Boolean>, onReConnect: () -> Unit, onConnected: () -> Unit) {
    Column(Modifier.fillMaxSize().padding(horizontal = 23.dp)) {
        Text(
            text = "请在手机的Wi-Fi设置中连接设备热点（ML_开头），连接后返回本页面",
            modifier = Modifier.padding(top = 24.dp),
            color = MaterialTheme.colorScheme.onBackground,
            style = MaterialTheme.typography.bodyMedium,
        )
        // After a check that found another network, the page asks to connect again.
        if (!state.value) {
            Text(
                text = "当前连接的不是设备热点",
                modifier = Modifier.padding(top = 12.dp),
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        Spacer(Modifier.weight(1f))
        Button(
            onClick = if (state.value) onConnected else onReConnect,
            modifier = Modifier.padding(bottom = 40.dp).fillMaxWidth().height(46.dp),
            shape = MaterialTheme.shapes.small,
        ) {
            Text(text = if (state.value) "去连接" else "重新连接")
        }
    }
}
