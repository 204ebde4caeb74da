/*
 * Runs one gateway provisioning session and exposes its progress as Compose state for the screen.
 * Creating the ViewModel picks the FAQ text from the network mode and starts the session at once.
 * A 90-second timer races a worker coroutine: in BLE mode the worker first sends Wi-Fi credentials
 * and waits for success, then it calls the activator, whose callback registers the device with the
 * repository. Progress events set step, activateStatus and hint, and the failure, timeout and
 * success handlers each cancel the shared job. After that the screen can rename the device, bind
 * it to a room, or clear a device's uuid after a 10001 error.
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
import com.elmevik.activator.entity.ActivateError
import com.elmevik.activator.entity.ActivateProgress
import com.elmevik.activator.entity.LanDeviceVO
import com.elmevik.activator.entity.MqttInfoAO
import com.elmevik.activator.entity.WifiInfoAO
import com.elmevik.app.core.app.toastShow
import com.elmevik.app.core.coroutines.IOCoroutineScope
import com.elmevik.app.core.entity.RO
import com.elmevik.entity.ao.DeviceRegisterAO
import com.elmevik.entity.ao.DeviceRoomAO
import com.elmevik.entity.constant.SetNetworkMode
import com.elmevik.entity.event.DeviceAddEvent
import com.elmevik.iot.repository.DeviceRepository
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNot
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.slf4j.Logger

@HiltViewModel
class GwActivatorViewModel @Inject constructor(
    private val activateContext: ActivateContext,
    private val gwActivator: GatewayActivator,
    private val deviceRepository: DeviceRepository,
    private val logger: Logger
) : ViewModel() {
    /**
     * Parent job of both the timer and the worker, so cancelling it in any terminal handler stops
     * whichever child is still running.
     */
    private var _activateJob: Job? = null

    /**
     * Set only by onActivateError when a REGISTER_10001 failure carries a LanDeviceVO; while it is
     * null, resetDevice does nothing.
     */
    private var lanDevice: LanDeviceVO? = null

    /**
     * Room to bind after renaming, filled by getSavedState; null means deviceRename skips room
     * binding.
     */
    var roomId: Long? = null

    /**
     * 配网步骤
     */
    val step: MutableState<ActivateStep> = mutableStateOf(ActivateStep.Search)

    /**
     * 配网状态
     */
    val activateStatus: MutableState<ActivateStatus> = mutableStateOf(ActivateStatus.Idle)

    /**
     * 提示信息
     */
    val hint = mutableStateOf("")

    /**
     *  常见问题
     */
    val faq = mutableStateOf("")

    /**
     * 住户id
     */
    val homeId = activateContext.homeId

    /**
     * 设备id，由服务器返回，方便重命名
     */
    var deviceId: String = ""

    /**
     * 设备名称，由服务器返回，方便重命名
     */
    val deviceName = mutableStateOf(activateContext.productName ?: "")

    /**
     * Set to true only when a BLE run has onlySetWifi and its Wi-Fi step succeeds, instead of
     * going on to activation.
     */
    val showCountdownDialog = mutableStateOf(false)


    init {
        // The mode is compared by its raw value: WIRED gets router-connection tips, and every
        // other mode gets Wi-Fi tips.
        if (activateContext.setNetworkMode == SetNetworkMode.WIRED.value) {
            faq.value =
                "1.保持设备与路由器相连\n2.检查设备是否处于待配网状态"
        } else {
            faq.value =
                "1.确认设备已重置\n2.检查Wi-Fi是否为2.4GHz\n3.核对Wi-Fi密码是否正确"
        }
        // Called from init, so each ViewModel instance starts exactly one session as soon as it is
        // created.
        startActivate()
    }

    /**
     * Reads values that another destination wrote into the current back-stack entry; a missing key
     * leaves the current value unchanged.
     */
    fun getSavedState(navController: NavController) {
        navController.currentBackStackEntry?.savedStateHandle?.let { savedStateHandle ->

            savedStateHandle.get<String>("deviceName")?.let { deviceName ->
                this@GwActivatorViewModel.deviceName.value = deviceName
            }

            savedStateHandle.get<Long>("roomId")?.let { roomId ->
                this@GwActivatorViewModel.roomId = roomId
            }
        }
    }

    /**
     * 配网是否需要ble
     */
    fun needBLE() = activateContext.setNetworkMode == SetNetworkMode.BLE.value

    private fun startActivate() {
        _activateJob = viewModelScope.launch {
            logger.debug("[配网] start...")

            // Timer child: after 90 000 ms, unless the parent was cancelled first, it marks the
            // session Timeout.
            launch {
                delay(90 * 1000)
                ensureActive()
                onActivateTimeout()
            }

            launch {
                step.value = ActivateStep.Search
                activateStatus.value = ActivateStatus.Doing
                // Non-null assertion, so a missing productId throws here before any network work
                // starts.
                val productId = activateContext.productId!!
                var mac: String? = null
                if (activateContext.setNetworkMode == SetNetworkMode.BLE.value) {
                    // onEach runs before the filter, so Found and Failure still update state;
                    // first() stops collecting at the first Success.
                    gwActivator
                        .setWifi(productId, WifiInfoAO(activateContext.ssid, activateContext.key))
                        .filterNot { activateContext.onlySetWifi && it is ActivateProgress.Found }
                        .onEach { progress ->
                            when (progress) {
                                is ActivateProgress.Found -> {
                                    mac = progress.mac
                                    step.value = ActivateStep.Activate
                                    activateStatus.value = ActivateStatus.Doing
                                    activateHint()
                                }

                                is ActivateProgress.Failure -> onActivateError(progress)
                                else -> {}
                            }
                        }.filter { it is ActivateProgress.Success }
                        .first()

                    // The Wi-Fi-only session ends here: the dialog shows and the whole job, timer
                    // included, is cancelled, so activate is never reached.
                    if (activateContext.onlySetWifi) {
                        showCountdownDialog.value = true
                        _activateJob?.cancel()
                        return@launch
                    }
                }

                // mac is the address found over BLE, or null in other modes. The callback
                // registers pid and rid under homeId and returns the server's code and message
                // with MQTT credentials, which stay null unless registration succeeded and
                // returned data.
                gwActivator.activate(productId, mac) { pid, rid ->

                    val registerResult = deviceRepository.register(DeviceRegisterAO(homeId, pid, rid))

                    var mqttInfo: MqttInfoAO? = null
                    if (registerResult.isSuccess) {
                        registerResult.data?.let { vo ->
                            deviceId = vo.deviceId
                            deviceName.value = vo.deviceName
                            // 注册成功
                            mqttInfo = MqttInfoAO(vo.mqttUrl, vo.deviceId, vo.userName, vo.password)
                        }
                    }

                    RO(registerResult.code, registerResult.msg, mqttInfo)
                }.collect { progress ->
                    when (progress) {
                        is ActivateProgress.Found -> {
                            step.value = ActivateStep.Activate
                            activateStatus.value = ActivateStatus.Doing
                            activateHint()
                        }

                        is ActivateProgress.Failure -> onActivateError(progress)
                        is ActivateProgress.Success -> onActivateSuccess()
                        else -> {}
                    }
                }
            }
        }
    }

    /**
     * 重命名设备
     */
    fun deviceRename() {
        viewModelScope.launch {
            // An empty name stops here with a toast, and nothing is sent to the server.
            if (deviceName.value.isEmpty()) {
                toastShow("输入内容不合规")
                return@launch
            }

            val renameResult = deviceRepository.rename(deviceId, deviceName.value)
            // A failed rename only shows a toast; room binding and the success event still follow.
            if (renameResult.isFailure)
                toastShow(renameResult)

            // 未选择要加入的房间=返回
            if (roomId == null) {
                // With no room chosen, success is posted right after the rename.
                EventBus.getDefault().post(DeviceAddEvent.success(deviceId))
                return@launch
            }

            // 设备房间绑定
            val roomResult = deviceRepository.setDeviceRoom(DeviceRoomAO(deviceId, roomId!!))
            // A null result shows no toast, and the success event is posted whatever the binding
            // result.
            if (roomResult != null && roomResult.isFailure)
                toastShow(roomResult)
            EventBus.getDefault().post(DeviceAddEvent.success(deviceId))
        }
    }

    /**
     * 重置设备
     */
    fun resetDevice() {
        lanDevice?.let {
            IOCoroutineScope.launch {
                // Launched on IOCoroutineScope rather than viewModelScope, so the update does not
                // depend on this ViewModel's lifetime.
                deviceRepository.updateDeviceUuidNull(it.uuid, it.did ?: "")
            }
        }
    }

    /**
     * Alternates two hints each second while the status is Doing: count 0 shows the first, 1 the
     * second, 2 the first again. The loop ends once a terminal handler changes the status.
     */
    private fun activateHint() {
        viewModelScope.launch {
            var count = 0
            while (activateStatus.value == ActivateStatus.Doing) {
                ensureActive()
                hint.value = if (count++ % 2 == 0) {
                    "开始连接设备..."
                } else {
                    "确保设备电源已接通"
                }
                delay(1000)
            }
        }
    }

    /**
     * Cancelling first stops the timer, so Timeout cannot overwrite the error status. The log uses
     * msg, or code when msg is null.
     */
    private fun onActivateError(e: ActivateProgress.Failure) {
        logger.debug("[配网] 添加设备失败: ${e.msg ?: e.code}")
        _activateJob?.cancel()
        // Only REGISTER_10001 keeps the LanDeviceVO for resetDevice; every other code maps to
        // ERROR.
        if (e.code == ActivateError.REGISTER_10001) {
            activateStatus.value = ActivateStatus.E10001
            (e.data as? LanDeviceVO)?.let {
                lanDevice = it
            }
        } else {
            activateStatus.value = ActivateStatus.ERROR
        }
        hint.value = "设备添加失败！"
    }

    /**
     * Reached only from the timer child, so cancelling the job here also stops the worker.
     */
    private fun onActivateTimeout() {
        logger.debug("[配网] 添加设备超时！")
        _activateJob?.cancel()
        activateStatus.value = ActivateStatus.Timeout
        hint.value = "设备添加失败！"
    }

    /**
     * Cancelling the job stops the timer, and the new status ends the activateHint loop.
     */
    private fun onActivateSuccess() {
        _activateJob?.cancel()
        activateStatus.value = ActivateStatus.Success
        hint.value = "设备连接成功"
    }
}
