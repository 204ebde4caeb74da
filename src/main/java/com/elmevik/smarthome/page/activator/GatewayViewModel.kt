/*
 * Loads the current home's gateways once, when the view model is created, and exposes them with a
 * loading flag as Compose state. Selecting a gateway writes its device id into the shared
 * activation context.
 */
package com.elmevik.smarthome.page.activator

import dagger.hilt.android.lifecycle.HiltViewModel
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.elmevik.activator.entity.ActivateContext
import com.elmevik.entity.vo.DeviceVO
import com.elmevik.iot.repository.DeviceRepository
import javax.inject.Inject
import kotlinx.coroutines.launch

@HiltViewModel
class GatewayViewModel @Inject constructor(
    private val activateContext: ActivateContext,
    private val deviceRepository: DeviceRepository,
) : ViewModel() {

    /**
     * Starts true, so the screen shows loading before the coroutine has run.
     */
    val loading: MutableState<Boolean> = mutableStateOf(true)
    val gatewayList = mutableStateListOf<DeviceVO>()

    init {
        viewModelScope.launch {
            loading.value = true
            val list = deviceRepository.getGatewayListBySpaceId(activateContext.homeId)
                .takeIf { it.isSuccess }
                ?.data
            // A failed response or null data keeps the old list, but loading still ends below.
            if (list != null) {
                gatewayList.clear()
                gatewayList.addAll(list)
            }

            loading.value = false
        }
    }

    fun select(gatewayVO: DeviceVO) {
        activateContext.gatewayId = gatewayVO.deviceId
    }
}
