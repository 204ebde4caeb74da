/*
 * Holds the Wi-Fi form for activation as Compose state: checkWifiEnable sets showConfirm when
 * Wi-Fi is off or else loads the current SSID, and commit copies ssid and key into the injected
 * ActivateContext, taking only their values at call time.
 */
package com.elmevik.smarthome.page.activator

import dagger.hilt.android.lifecycle.HiltViewModel
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.elmevik.activator.entity.ActivateContext
import com.elmevik.activator.util.WifiUtils
import com.elmevik.app.core.app.appHolder
import javax.inject.Inject
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

@HiltViewModel
class WifiSelectionViewModel @Inject constructor(
    // 激活码信息对象
    private val activateContext: ActivateContext
) : ViewModel() {
    // WIFI未打开时显示确认界面的标志
    val showConfirm: MutableState<Boolean> = mutableStateOf(false)

    // 记录所要配置的WIFI名称
    val ssid: MutableState<String> = mutableStateOf("")
    // 记录WIFI密码
    val key: MutableState<String> = mutableStateOf("")

    fun commit() {
        // No check is made here, so empty strings are stored as they are.
        activateContext.ssid = ssid.value
        activateContext.key = key.value
    }

    // 判断Wifi是否正常打开，打开时读取当前WIFI名称
    fun checkWifiEnable() {
        val context = appHolder
        val isEnabled = WifiUtils.isEnabled(context)
        showConfirm.value = !isEnabled
        if (isEnabled) {
            viewModelScope.launch {
                // first() suspends until the SSID flow emits once, then stops collecting; the
                // launch is cancelled if the ViewModel is cleared.
                ssid.value = WifiUtils.getSsidCompat(context).first()
            }
        } else ssid.value = ""
    }
}
