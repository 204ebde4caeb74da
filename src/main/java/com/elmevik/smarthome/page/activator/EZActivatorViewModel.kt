/*
 * Adds a device scanned from a QR code. Creating the view model launches one parent job with three
 * children: a 90-second timeout, a hint ticker, and the main flow. The main flow optionally sends
 * Wi-Fi credentials to the device, then registers it with the repository. Results reach the UI
 * through the Compose states activateStatus and hint, and the success or error handler cancels the
 * whole job. After success, deviceRename applies the name and the optional room, then posts a
 * DeviceAddEvent on the event bus.
 */
package com.elmevik.smarthome.page.activator

import dagger.hilt.android.lifecycle.HiltViewModel
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavController
import com.elmevik.activator.EZActivator
import com.elmevik.activator.entity.ActivateContext
import com.elmevik.activator.entity.QrCode
import com.elmevik.app.core.app.toastShow
import com.elmevik.app.core.entity.RO
import com.elmevik.entity.ao.DeviceRoomAO
import com.elmevik.entity.ao.EZIpcAddAO
import com.elmevik.entity.event.DeviceAddEvent
import com.elmevik.entity.vo.EZIpcAddVO
import com.elmevik.iot.repository.DeviceRepository
import java.net.UnknownHostException
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.slf4j.Logger

@HiltViewModel
class EZActivatorViewModel @Inject constructor(
    private val activateContext: ActivateContext,
    private val ezActivator: EZActivator,
    private val deviceRepository: DeviceRepository,
    private val logger: Logger,
) : ViewModel() {
    /**
     * Parent of the timeout, hint and registration coroutines, so cancelling it in either handler
     * stops all three together.
     */
    private var _activateJob: Job? = null

    val activateStatus: MutableState<ActivateStatus> = mutableStateOf(ActivateStatus.Idle)
    val hint: MutableState<String> = mutableStateOf("")

    val homeId: String = activateContext.homeId
    /**
     * Stays empty until registration returns data, and deviceRename sends whatever value it holds.
     */
    var deviceId = ""
    /**
     * When null, deviceRename skips the room request and posts the event directly.
     */
    var roomId: Long? = null

    // 设备名
    val deviceName: MutableState<String> = mutableStateOf(activateContext.productName ?: "")

    /**
     * Copies the "deviceName" and "roomId" values left in the current back stack entry's saved
     * state. Missing keys leave the fields unchanged.
     */
    fun getSavedState(navController: NavController) {
        navController.currentBackStackEntry?.savedStateHandle?.let { saved ->
            saved.get<String>("deviceName")?.let {
                deviceName.value = it
            }
            saved.get<Long>("roomId")?.let {
                roomId = it
            }
        }
    }

    /**
     * Activation starts as soon as the view model is created, so the UI does not need to trigger
     * it.
     */
    init {
        startActivate()
    }

    private fun startActivate() {
        _activateJob = viewModelScope.launch {
            logger.debug("[配网] start...")
            // 90秒超时
            launch {
                delay(90 * 1000L)
                // If the parent job was cancelled first, delay throws and this child never reports
                // Timeout.
                ensureActive()
                onActivateError(ActivateStatus.Timeout)
            }

            launch {
                activateStatus.value = ActivateStatus.Doing

                // 开始添加设备
                activateHint()

                // The cast requires the context's QR code to be the YS7 variant and throws for any
                // other kind.
                val qrcode = activateContext.qrcode as QrCode.YS7
                val apPrefix = qrcode.apPrefix
                val sn = qrcode.sn
                val code = qrcode.code
                val ssid = activateContext.ssid
                val password = activateContext.key

                // An empty ssid skips the credential step, and the device is registered directly.
                if (ssid.isNotEmpty()) {
                    if (ezActivator.addAPDevice(ssid, password, sn, code, apPrefix).isFailure) {
                        onActivateError()
                        // onActivateError has already cancelled the parent, and this call cancels
                        // this child too, so the flow stops at its next suspension instead of
                        // registering.
                        cancel("[activator/ez] failure!")
                    }
                }

                val item = EZIpcAddAO(
                    deviceUuid = sn,
                    validateCode = code,
                    deviceName = deviceName.value,
                    spaceId = homeId.toLong()
                )

                delay(3000)
                deviceRepository.addEZIpc(item).let { ro ->
                    var data: Pair<RO<EZIpcAddVO>, Boolean> = ro to true // true 继续循环(当前循环失败了)
                    // The second element of the pair means "retry". For example, two
                    // UnknownHostException failures and then a success give three requests and two
                    // 3-second waits. Any other error exits at once, and only the 90-second
                    // timeout bounds the retries.
                    while (true) {
                        if (data.first.isError) { // 失败
                            // 如果失败判断是否网络相关的异常
                            if (data.first.error is UnknownHostException) {
                                // host 无法解析 ---> 可能网络问题
                                delay(3 * 1000L)
                                data = deviceRepository.addEZIpc(item) to true
                            } else {
                                // 失败是其他异常
                                data = data.first to false
                            }
                        } else {
                            // 成功
                            data = data.first to false
                        }
                        if (!data.second) break
                    }

                    if (data.first.isSuccess) {
                        data.first.data?.let {
                            deviceId = it.deviceId
                        }
                        onActivateSuccess()
                    } else {
                        onActivateError()
                    }
                }
            }
        }
    }

    /**
     * An empty name stops here with a toast. A failed rename or room request only shows a toast,
     * and the success event is still posted.
     */
    fun deviceRename() {
        viewModelScope.launch {
            // 重命名
            if (deviceName.value.isEmpty()) {
                toastShow("输入内容不合规")
                return@launch
            }
            deviceRepository.rename(deviceId = deviceId, deviceName = deviceName.value).let {
                if (it.isFailure) {
                    toastShow(it)
                }
            }

            // The local copy lets the nullable property smart-cast to Long.
            val roomId = roomId
            if (roomId == null) {
                EventBus.getDefault().post(DeviceAddEvent.success(deviceId))
                return@launch
            }
            val param = DeviceRoomAO(deviceId = deviceId, roomId = roomId)
            deviceRepository.setDeviceRoom(param)?.let {
                if (it.isFailure) {
                    toastShow(it)
                }
            }
            EventBus.getDefault().post(DeviceAddEvent.success(deviceId))
        }
    }

    /**
     * Alternates the two hints once per second and ends once the status leaves Doing.
     */
    private fun CoroutineScope.activateHint() {
        launch {
            var i = 0
            while (activateStatus.value == ActivateStatus.Doing) {
                ensureActive()
                if (i % 2 == 0) hint.value = "开始连接设备..."
                else hint.value = "确保设备电源已接通"
                i++
                delay(1000L)
            }
        }
    }

    /**
     * The timeout passes Timeout, and other failures use ERROR. Status and hint are still set
     * after cancelling, because this function does not suspend.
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
