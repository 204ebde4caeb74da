/*
 * Reads the current Wi-Fi SSID when the guide page asks, and opens an activator page chosen by the
 * SSID prefix. The isML and isEZ flags expose the result of each match as Compose state.
 */
package com.elmevik.smarthome.page.activator

import android.content.Context
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavController
import com.elmevik.activator.util.WifiUtils
import com.elmevik.smarthome.router.navActivatorAP
import com.elmevik.smarthome.router.navEZActivator
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

@HiltViewModel
class ApGuideViewModel @Inject constructor(
    @ApplicationContext private val context: Context
) : ViewModel() {
    val isML = mutableStateOf(true)
    val isEZ = mutableStateOf(true)
    /**
     * The first checkWifi call only sets this flag, so the SSID is read on the second and later
     * calls.
     */
    private var check = false
    fun checkWifi(navController: NavController) {
        if (check) {
            viewModelScope.launch {
                // Only the first SSID the flow emits is used, and collection then stops.
                WifiUtils
                    .getSsidCompat(context)
                    .first()
                    .let { ssid ->
                        isML.value = ssid.startsWith("ML_")
                        // These prefixes cannot both match one SSID, so each check navigates at
                        // most once. For example, "EZVIZ_01" sets isML to false and isEZ to true,
                        // then opens the EZ activator.
                        if (isML.value) {
                            navController.navActivatorAP()
                        }
                        isEZ.value = ssid.startsWith("SoftAP_") ||
                                ssid.startsWith("EZVIZ_")
                        if (isEZ.value) {
                            navController.navEZActivator()
                        }
                    }
            }
        } else {
            check = true
        }
    }
}
