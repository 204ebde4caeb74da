/*
 * Holds the name and room being edited for a device during activation. init seeds them from
 * navigation arguments and loads the home's rooms. commit writes the edited values into the
 * previous screen's saved state, then pops back.
 */
package com.elmevik.smarthome.page.activator

import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavController
import com.elmevik.app.core.app.toastShow
import com.elmevik.entity.ao.RoomVO
import com.elmevik.iot.repository.DeviceRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch

@HiltViewModel
class DeviceInfoViewModel @Inject constructor(private val deviceRepository: DeviceRepository) : ViewModel() {
    var deviceId = ""  // 当前配网设备的ID
    val deviceName = mutableStateOf("")  // 当前配网设备的名称
    var roomId = mutableStateOf(0L)  // 当前配网设备的房间ID
    val roomList = mutableStateListOf<RoomVO>()  // 当前住户房间列表
    /**
     * A null name or room keeps the current value, so earlier edits are not lost. deviceId is
     * always overwritten.
     */
    fun init(homeId: String, deviceId: String, deviceName: String?, roomId: Long?) {
        this.deviceId = deviceId
        deviceName?.let { this.deviceName.value = it }
        roomId?.let { this.roomId.value = it }
        // Rooms are fetched only while the list is empty. After a failed or empty fetch, a later
        // init tries again.
        if (roomList.size > 0) return
        viewModelScope.launch {
            val ro = deviceRepository
                .getRoomList(homeId)
            // The result counts only when isSuccess is true and data is non-null. Otherwise the
            // whole result is passed to toastShow.
            val data = (if (ro.isSuccess) ro else null)?.data
            if (data != null) {
                // Two init calls made before either fetch finishes both pass the empty check.
                // Clearing first keeps the rooms from being added twice.
                roomList.clear()
                roomList.addAll(data)
            } else {
                toastShow(ro)
            }
        }
    }

    fun commit(navController: NavController) {
        viewModelScope.launch {
            // If there is no previous entry, nothing is written, but navigateUp still runs. The
            // previous screen must read these exact key names.
            navController.previousBackStackEntry?.savedStateHandle?.let {
                it["deviceId"] = deviceId
                it["deviceName"] = deviceName.value
                it["roomId"] = roomId.value
            }
            navController.navigateUp()
        }
    }
}
