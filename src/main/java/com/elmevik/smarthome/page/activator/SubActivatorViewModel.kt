/*
 * Runs discovery of sub-devices behind one gateway and confirms the ones the user checks.
 * Construction starts startActivate, which collects the repository's discovery flow into
 * subDiscoveryList, nests each child under its parent by deviceUuid, and sets status to Success or
 * Timeout when the flow ends. While status is Doing, a second coroutine cycles the hint text.
 * commit either cancels a running discovery or confirms the checked devices and posts a
 * DeviceAddEvent, and getSavedState applies name and room edits handed back through the back
 * stack.
 */
package com.elmevik.smarthome.page.activator

import dagger.hilt.android.lifecycle.HiltViewModel
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavController
import com.elmevik.activator.entity.ActivateContext
import com.elmevik.app.core.app.toastShow
import com.elmevik.entity.ao.DeviceConfirmAO
import com.elmevik.entity.ao.SubDiscoveryResultVO
import com.elmevik.entity.event.DeviceAddEvent
import com.elmevik.iot.repository.DeviceRepository
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus

@HiltViewModel
class SubActivatorViewModel @Inject constructor(
    activateContext: ActivateContext,
    private val deviceRepository: DeviceRepository
) : ViewModel() {

	private val homeId = activateContext.homeId
	/**
	 * The !! throws if the context has no gateway, so the view model cannot be built without one.
	 */
	private val gatewayId: String = activateContext.gatewayId!!
	private val productId = activateContext.productId
	private val timeout = activateContext.timeout
	private var _activateJob: Job? = null

	val loading: MutableState<Boolean> = mutableStateOf(false)
	val status: MutableState<ActivateStatus> = mutableStateOf(ActivateStatus.Idle)

	val subDiscoveryList: SnapshotStateList<SubDiscoveryResultVM> = mutableStateListOf<SubDiscoveryResultVM>()
	val hint: MutableState<String> = mutableStateOf("")

	init {
		startActivate()
	}

	fun getSavedState(navController: NavController) {
		navController.currentBackStackEntry?.savedStateHandle?.let { savedState ->
			val deviceId = savedState.get<String>("deviceId") ?: return

			// Searches top-level entries first and then one level of children, so a returned edit
			// can target either.
			val vm = subDiscoveryList.firstOrNull { it.deviceId == deviceId } ?: subDiscoveryList.flatMap { it.children }.firstOrNull { it.deviceId == deviceId }
			if (vm != null) {
				savedState.get<String>("deviceName")?.let {
					vm.deviceAlias.value = it
				}
				savedState.get<Long>("roomId")?.let {
					vm.roomId = it
				}
			}
		}
	}

	fun startActivate() {
		// Blocks a parallel discovery; a later restart keeps existing entries, because onFound
		// skips known deviceIds.
		if (_activateJob?.isActive == true) return

		_activateJob = viewModelScope.launch {
			status.value = ActivateStatus.Doing
			activateHint()

			// Failed results and null payloads are dropped without notice, so only successful
			// batches reach onFound.
			deviceRepository.subDiscovery(gatewayId, productId, timeout)
				.filter { it.isSuccess }
				.map { it.data }
				.filterNotNull()
				.onEach { onFound(it) }
				.onCompletion {
					// onCompletion also runs when commit cancels the job, so stopping early ends
					// in Timeout if nothing was found and Success otherwise.
					if (subDiscoveryList.isEmpty()) onError(ActivateStatus.Timeout)
					else status.value = ActivateStatus.Success
				}
				.collect()
		}
	}

	private fun onFound(discoveryList: List<SubDiscoveryResultVO>) {
		// Each parent is added before its children, so the parentDeviceUuid lookup in the
		// single-item onFound can find it.
		discoveryList.forEach { found ->
			onFound(found)
			found.children?.forEach {
				onFound(it)
			}
		}
	}

	private fun onFound(discoverVO: SubDiscoveryResultVO) {
		val parentDeviceUuid = discoverVO.parentDeviceUuid

		if (parentDeviceUuid != null) {
			// A child whose parent is not listed yet is dropped rather than kept for later.
			val item = subDiscoveryList.firstOrNull { it.deviceUuid == discoverVO.parentDeviceUuid }
			item?.children?.let {
				if (it.firstOrNull { child -> child.deviceId == discoverVO.deviceId } == null) {
					item.children.add(SubDiscoveryResultVM(homeId, discoverVO))
				}
			}
		} else {
			// Deduplicating by deviceId keeps repeated emissions of the same device from adding
			// rows.
			if (subDiscoveryList.firstOrNull { it.deviceId == discoverVO.deviceId } == null) {
				subDiscoveryList.add(SubDiscoveryResultVM(homeId, discoverVO))
			}
		}
	}

	private fun stopActivate() {
		_activateJob?.cancel()
	}

	fun commit() {
		viewModelScope.launch {
			//若连接暂未结束则点击废除连接
			if (status.value == ActivateStatus.Doing) {
				loading.value = true
				stopActivate()
				loading.value = false
				return@launch
			}
			//校验添加的合规性
			subDiscoveryList.filter { it.checked.value }.let { checkedList ->
				if (checkedList.any { it.deviceAlias.value.isEmpty() }) {
					toastShow("输入内容不合规")
					return@launch
				}
				loading.value = true

				// 评估从网关连接的子设备
				deviceRepository.subDiscoveryConfirm(gatewayId = gatewayId, subDeviceList = checkedList.flatMap { it.toList() }.map {
					DeviceConfirmAO(deviceId = it.deviceId, deviceName = it.deviceAlias.value, spaceId = homeId, roomId = it.roomId)
				}).takeIf { it.isFailure }?.let {
					toastShow(it)
					loading.value = false
					return@launch
				}

				// The event carries only the deviceIds of checked top-level entries.
				EventBus.getDefault()
					.post(DeviceAddEvent.success(deviceIds = subDiscoveryList.filter { it.checked.value }.map { it.deviceId }))

				loading.value = false
			}
		}
	}

	private fun onError(newStatus: ActivateStatus, msg: String? = null) {
		status.value = newStatus
		// A null msg falls back to the generic failure text.
		hint.value = msg ?: "设备添加失败！"
	}

	private fun activateHint() {
		viewModelScope.launch {
			var index = 0
			// onError sets status before hint, so the loop exits at its next check and does not
			// overwrite the error text.
			while (status.value == ActivateStatus.Doing) {
				ensureActive()
				// Even counts show the connecting text and odd counts show the power reminder, so
				// 0 gives the first and 1 gives the second.
				hint.value = if (index % 2 == 0) "开始连接设备..." else "确保设备电源已接通"
				index++
				delay(1000)
			}
		}
	}
}
