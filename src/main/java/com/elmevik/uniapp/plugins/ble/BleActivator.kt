/*
 * Configures a BLE device's Wi-Fi over Bluetooth for calls from the JS bridge. setNetwork checks
 * pid and ssid, then launches a coroutine on IOCoroutineScope. That coroutine collects the private
 * progress flow until it reaches a Success or Failure step, within a time limit, and reports the
 * outcome through the callback. The flow scans for a device named "ML-<pid>-…", connects, enables
 * notifications, writes an encoded Wi-Fi frame and disconnects, emitting a progress step before
 * each stage. setNetworkJob is the state shared with cancelSetNetwork.
 */
package com.elmevik.uniapp.plugins.ble

import android.annotation.SuppressLint
import android.bluetooth.BluetoothManager
import android.content.Context
import com.alibaba.fastjson.JSONObject
import com.elmevik.uniapp.plugins.coroutines.IOCoroutineScope
import com.elmevik.uniapp.plugins.entity.RO
import io.dcloud.feature.uniapp.bridge.UniJSCallback
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.channels.trySendBlocking
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.onEach
import org.slf4j.Logger
import kotlin.time.DurationUnit
import kotlin.time.toDuration

class BleActivator(private val context: Context, private val logger: Logger) {

    /**
     * Looked up on first use; NONE mode puts no lock around that first access.
     */
    private val bluetoothAdapter by lazy(LazyThreadSafetyMode.NONE) {
        context.getSystemService(BluetoothManager::class.java).adapter
    }

    /**
     * Holds only the latest launch, so a second setNetwork call replaces it and cancelSetNetwork
     * then stops only that newer run.
     */
    private var setNetworkJob: Job? = null

    fun setNetwork(json: JSONObject, callback: UniJSCallback?) {
        val pid = json.getString("pid")
        if (pid == null) {
            callback?.invokeAndKeepAlive(RO.failure(msg = "pid不能为空"))
            return
        }
        val ssid = json.getString("ssid")
        if (ssid == null) {
            callback?.invokeAndKeepAlive(RO.failure(msg = "ssid不能为空"))
            return
        }

        // A missing password is sent as an empty string.
        val pwd = json.getString("pwd").orEmpty()
        val outTime = json.getLongValue("outtime")
        // fastjson gives 0 for a missing key, so a missing, zero or negative outtime means 90
        // seconds; outtime=30 gives a 30-second limit.
        val timeout = if (outTime > 0) outTime else 90L
        setNetworkJob = IOCoroutineScope.launch {
            logger.info("[BLE/setNetwork] pid=$pid, ssid=$ssid, pwd=******, timeout=$timeout")
            // Yields null when the limit expires or when the flow ends with no terminal step; both
            // report the timeout message below.
            val result = withTimeoutOrNull(timeout.toDuration(DurationUnit.SECONDS)) {
                setNetwork(pid, ssid, pwd)
                    .filter { it is ActivateProgress.Failure || it is ActivateProgress.Success }
                    .firstOrNull()
            }
            logger.info("[BLE/setNetwork] result=$result")
            when (result) {
                is ActivateProgress.Failure -> {
                    callback?.invokeAndKeepAlive(RO.failure(result.code, result.msg))
                }
                is ActivateProgress.Success -> {
                    callback?.invokeAndKeepAlive(RO.success(JSONObject().also {
                        it["mac"] = result.mac
                        it["name"] = result.name
                    }))
                }
                null -> {
                    callback?.invokeAndKeepAlive(RO.failure(msg = "操作超时"))
                }
                else -> {
                    callback?.invokeAndKeepAlive(RO.failure())
                }
            }
        }
    }

    fun cancelSetNetwork(json: JSONObject, callback: UniJSCallback?) {
        // Cancelling throws inside the launched coroutine, so it sends no callback of its own, and
        // the completion handler disconnects any link. Success is reported even when no job was
        // running.
        setNetworkJob?.cancel()
        callback?.invokeAndKeepAlive(RO.success())
    }

    @SuppressLint("MissingPermission")
    private fun setNetwork(pid: String, ssid: String, pwd: String): Flow<ActivateProgress> {
        return callbackFlow<ActivateProgress> {
            trySendBlocking(ActivateProgress.Searching)
            val bleDevice = BLEScanner(bluetoothAdapter, logger)
                .scan()
                .filter { device ->
                    device.name?.startsWith("ML-$pid-") == true
                }.onEach {
                    logger.debug("[BLE] onFound: ${it.name}")
                }
                .first()

            // Takes the third dash-separated part of the name, so "ML-123-AABBCC" gives "AABBCC".
            val mac = bleDevice.name.split("-")[2]
            trySendBlocking(ActivateProgress.Found(mac))

            trySendBlocking(ActivateProgress.Connecting)
            val bleConnector = BLEConnector(context, bleDevice, logger)
            // A timeout or cancelSetNetwork ends this coroutine at any step; the link goes with it.
            coroutineContext.job.invokeOnCompletion { bleConnector.disconnect() }
            // Each early exit sends its Failure and then closes the channel, so the collector gets
            // a terminal step before the flow ends.
            if (!bleConnector.connect()) {
                bleConnector.disconnect()
                trySendBlocking(ActivateProgress.Failure(ActivateError.CONNECT_ERROR, "蓝牙连接失败"))
                close()
                return@callbackFlow
            }
            trySendBlocking(ActivateProgress.Connected)
            // 启用蓝牙上报
            if (!bleConnector.enableNotification()) {
                bleConnector.disconnect()
                trySendBlocking(ActivateProgress.Failure(ActivateError.CONNECT_ERROR, "蓝牙启用特征点上报失败"))
                close()
                return@callbackFlow
            }
            delay(100)

            trySendBlocking(ActivateProgress.SetWifi)
            val wifiInfoFrame = ActivatorEncoder.wifiInfo(ssid, pwd)
            val isWritten = bleConnector.write(wifiInfoFrame)
            if (!isWritten) {
                bleConnector.disconnect()
                trySendBlocking(ActivateProgress.Failure(ActivateError.SET_WIFI_ERROR, "WIFI配置失败"))
                close()
                return@callbackFlow
            }

            // Disconnects before reporting success, because the write has already completed.
            bleConnector.disconnect()
            trySendBlocking(ActivateProgress.Success(mac, bleDevice.name))
            // Keeps the producer suspended until firstOrNull takes Success and cancels the flow.
            awaitClose()
        }
    }
}
