/*
 * Wraps a discovered sub-device in Compose state for the activation screens. The alias and checked
 * flag can be edited from the UI, and the device can be flattened together with its attached
 * children.
 */
package com.elmevik.smarthome.page.activator

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.elmevik.entity.ao.SubDiscoveryResultVO

class SubDiscoveryResultVM(val homeId: String, vo: SubDiscoveryResultVO) {
    var roomId: Long? = null
    val deviceId = vo.deviceId
    val deviceUuid = vo.deviceUuid
    val deviceName = vo.deviceName
    /**
     * Starts as the discovered name, and the device-info navigation helpers pass this value.
     */
    val deviceAlias: MutableState<String> = mutableStateOf(vo.deviceName)
    val pictureUrl = vo.pictureUrl
    val parentDeviceUuid = vo.parentDeviceUuid
    val virtualFlag = vo.virtualFlag
    val children: SnapshotStateList<SubDiscoveryResultVM> = mutableStateListOf()
    val checked: MutableState<Boolean> = mutableStateOf(true)

    /**
     * Puts the device first, then only its direct children; with two children the list has three
     * entries.
     */
    fun toList(): List<SubDiscoveryResultVM> = mutableListOf(this).apply {
        children.takeIf { it.isNotEmpty() }?.let { addAll(it) }
    }
}
