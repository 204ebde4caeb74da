/*
 * Drives device network activation through a gateway and then the naming of the added device,
 * exposing Compose state for the screen. Construction starts activation: one job runs a 90-second
 * timeout beside the work that sends the network setup command, waits, and fetches the
 * registration result, while a hint loop alternates messages. Whichever of success, failure or
 * timeout comes first cancels the shared job, so the others stop. After success, deviceRename uses
 * the stored deviceId and any name and room read by getSavedState, then posts an add event.
 */
package com.elmevik.smarthome.page.activator

import dagger.hilt.android.lifecycle.HiltViewModel
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavController
import com.elmevik.activator.GatewayActivator
import com.elmevik.activator.entity.ActivateContext
import com.elmevik.activator.entity.ApSetupInfo
import com.elmevik.app.core.app.toastShow
import com.elmevik.entity.ao.DeviceRoomAO
import com.elmevik.entity.event.DeviceAddEvent
import com.elmevik.iot.repository.DeviceRepository
import javax.inject.Inject
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.slf4j.Logger

@HiltViewModel
class ApActivatorViewModel @Inject constructor(
    private val activateContext: ActivateContext,
    private val gwActivator: GatewayActivator,
    private val deviceRepository: DeviceRepository,
    private val logger: Logger
) : ViewModel() {

    /**
     * Outer activation job; the success and error handlers cancel it to stop the timeout, the hint
     * loop and any pending work together.
     */
    private var _activateJob: Job? = null
    /**
     * Null means no room was chosen, so deviceRename skips setting the room.
     */
    var roomId: Long? = null

    val step: MutableState<ActivateStep> = mutableStateOf(ActivateStep.Search)

    /**
     * 添加进度
     */
    val activateStatus = mutableStateOf<ActivateStatus>(ActivateStatus.Idle)
    val hint = mutableStateOf("")

    val homeId = activateContext.homeId

    /**
     * Stays empty until activation succeeds; deviceRename sends it as it stands.
     */
    var deviceId = ""

    /**
     * 设备名称
     * 默认值为产品名称
     */
    val deviceName = mutableStateOf(activateContext.productName ?: "")

    init {
        startActivate()
    }

    /**
     * Only keys present in the current entry's saved state overwrite the name or room; missing
     * keys leave the earlier values.
     */
    fun getSavedState(navController: NavController) {
        navController.currentBackStackEntry?.savedStateHandle?.let { savedState ->
            savedState.get<String>("deviceName")?.let {
                deviceName.value = it
            }
            savedState.get<Long>("roomId")?.let {
                roomId = it
            }
        }
    }

    /**
     * 开始激活设备
     */
    fun startActivate() {

        _activateJob = viewModelScope.launch {
            logger.debug("[配网] start...")
            launch {
                // Fires only if the work child has not finished within 90 seconds, because success
                // or error first cancels the parent job and this child with it.
                delay(90_000)
                ensureActive()
                onActivateError(ActivateStatus.Timeout)
            }
            launch {

                step.value = ActivateStep.Activate
                activateStatus.value = ActivateStatus.Doing

                val apToken = activateContext.apToken

                // Runs in this child's scope and loops while status is Doing, so it ends on
                // cancellation or on any status change.
                activateHint(this)

                // 网关激活设备
                val ro = apToken?.let { token ->
                    // 发送配网命令
                    val statusRO = gwActivator.apSetup(
                        ApSetupInfo(
                            ssid = activateContext.ssid,
                            pwd = activateContext.key,
                            url = token.url,
                            token = token.token
                        )
                    )
                    // A null or failed setup response yields null instead of querying the
                    // registration result.
                    if (statusRO?.isSuccess == true) {
                        // 等待配网结果
                        delay(8.seconds)
                        deviceRepository.getApRegisterResult(token.token)
                    } else null
                }

                // Both the request result and the device result inside it must report success;
                // failure of either, or missing data, leads to onActivateError.
                val apDeviceResult = ro?.takeIf { it.isSuccess }?.data
                if (apDeviceResult != null) {
                    if (apDeviceResult.isSuccess) {
                        deviceId = apDeviceResult.deviceId
                        onActivateSuccess()
                    } else onActivateError()
                } else onActivateError()
            }
        }
    }

    /**
     * 为设备重命名
     */
    fun deviceRename() {
        viewModelScope.launch {
            // An empty name stops here without calling the repository.
            if(deviceName.value.isEmpty()) {
                toastShow("输入内容不合规")
                return@launch
            }

            deviceRepository.rename(
                deviceId = deviceId, deviceName = deviceName.value
            ).let {
                // A failed rename only shows a toast; room setting and the event still follow.
                if (it.isFailure) {
                    toastShow(it)
                }
            }
            // With a room, the event is posted after this block; without one, the elvis branch
            // posts it and returns, so it is posted once either way.
            roomId?.also { newRoomId ->
                deviceRepository.setDeviceRoom(
                    DeviceRoomAO(deviceId, newRoomId)
                ).let {
                    if (it?.isFailure == true) {
                        toastShow(it)
                    }
                }
            } ?: run {
                EventBus.getDefault().post(DeviceAddEvent.success(deviceId))
                return@launch
            }
            EventBus.getDefault().post(DeviceAddEvent.success(deviceId))
        }
    }

    /**
     * 激活中的动态提示
     */
    private fun activateHint(coroutineScope: CoroutineScope = viewModelScope) {
        coroutineScope.launch {
            var step = 0
            // For example, step 0 shows the connecting text, step 1 the power reminder, and so on
            // every second.
            while (activateStatus.value == ActivateStatus.Doing) {
                ensureActive()

                hint.value =
                    if (step % 2 == 0) "开始连接设备..."
                    else "确保设备电源已接通"

                step++
                delay(1000)
            }
        }
    }

    /**
     * The status and hint assignments still run after cancel, since no suspension point follows
     * it.
     */
    private fun onActivateError(status: ActivateStatus = ActivateStatus.ERROR) {
        logger.debug("[配网] 添加设备失败！")
        _activateJob?.cancel()
        activateStatus.value = status
        hint.value = "设备添加失败！"
    }

    private fun onActivateSuccess() {
        _activateJob?.cancel()
        activateStatus.value = ActivateStatus.Success
        hint.value = "设备连接成功"
    }

}
