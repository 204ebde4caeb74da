/*
 * Onboards a gateway over two paths, each reported as a callbackFlow of ActivateProgress. setWifi
 * finds a BLE device by its advertised name, writes encoded Wi-Fi credentials to it, then waits
 * for that same gateway to appear in LAN discovery. activate finds an unowned gateway on the LAN,
 * gets MQTT settings from the caller's register function, pushes them to the device, and waits for
 * it to report an MQTT connection. Each failed step emits Failure and closes the flow, while
 * Success is followed by awaitClose, which keeps the flow open until the collector cancels.
 * apSetup is a single CoAP PUT to the device's SoftAP address.
 */
package com.elmevik.activator

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import com.elmevik.activator.ble.BLEConnector
import com.elmevik.activator.ble.BLEScanner
import com.elmevik.activator.entity.ActivateError
import com.elmevik.activator.entity.ActivateProgress
import com.elmevik.activator.entity.ApSetupInfo
import com.elmevik.activator.entity.GwMessage
import com.elmevik.activator.entity.LanDeviceVO
import com.elmevik.activator.entity.MqttInfoAO
import com.elmevik.activator.entity.MqttStatusVO
import com.elmevik.activator.entity.WifiInfoAO
import com.elmevik.activator.entity.hasOwner
import com.elmevik.activator.lan.GatewayServer
import com.elmevik.activator.lan.GwCommand
import com.elmevik.activator.pv1.ActivatorEncoder
import com.elmevik.app.core.entity.RO
import com.google.gson.Gson
import com.google.gson.JsonElement
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.delay
import kotlinx.coroutines.job
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.channels.trySendBlocking
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNot
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import org.slf4j.Logger

class GatewayActivatorImpl @Inject constructor(
    @ApplicationContext private val context: Context,
    private val gwServer: GatewayServer,
    private val gson: Gson,
    private val logger: Logger,
) : GatewayActivator {

    /**
     * The adapter is looked up only when setWifi first uses it, with no locking around the
     * initialiser.
     */
    private val bluetoothAdapter: BluetoothAdapter by lazy(LazyThreadSafetyMode.NONE) {
        context.getSystemService(BluetoothManager::class.java).adapter
    }

    override fun setWifi(productId: String, wifiInfoAO: WifiInfoAO): Flow<ActivateProgress> =
        callbackFlow {
            trySendBlocking(ActivateProgress.Searching)
            // 搜索同类型的蓝牙设备，取第一个
            val bleDevice = BLEScanner(this@GatewayActivatorImpl.bluetoothAdapter, logger).scan()
                .filter { it.name?.startsWith("ML-$productId-") ?: false }
                .onEach { logger.debug("[BLE] onFound: ${it.name}") }
                .first()

            // The filter above guarantees the name starts with "ML-<productId>-", so for
            // "ML-P1-A1B2C3" the third segment A1B2C3 is used as the MAC that LAN discovery must
            // later match.
            val bleMac = bleDevice.name.split("-")[2]
            trySendBlocking(ActivateProgress.Found(bleMac))

            // 连接蓝牙设备
            trySendBlocking(ActivateProgress.Connecting)
            val connector = BLEConnector(context, bleDevice, logger)
            // A collector that stops before the steps below end still has the link released.
            coroutineContext.job.invokeOnCompletion { if (it != null) connector.disconnect() }
            val connected = connector.connect()
            // Every failure branch follows the same order: release the BLE link, emit Failure,
            // close the channel, then return before awaitClose is reached.
            if (!connected) {
                connector.disconnect()
                trySendBlocking(ActivateProgress.Failure(ActivateError.CONNECT_ERROR, "蓝牙连接失败"))
                close()
                return@callbackFlow
            }
            trySendBlocking(ActivateProgress.Connected)

            val notified = connector.enableNotification()
            if (!notified) {
                connector.disconnect()
                trySendBlocking(ActivateProgress.Failure(ActivateError.CONNECT_ERROR, "蓝牙启用特征点上报失败"))
                close()
                return@callbackFlow
            }

            // A short pause separates enabling notification from the first write.
            delay(100)

            // 写入WIFI信息
            trySendBlocking(ActivateProgress.SetWifi)
            val data = ActivatorEncoder.wifiInfo(wifiInfoAO)
            val wrote = connector.write(data)
            if (!wrote) {
                connector.disconnect()
                trySendBlocking(ActivateProgress.Failure(ActivateError.SET_WIFI_ERROR, "WIFI配置失败"))
                close()
                return@callbackFlow
            }

            // Waits before dropping the link, after the credentials were written. The discovery
            // below has no timeout: first() suspends until a gateway with this productId and MAC
            // answers, or until the collector cancels.
            delay(1000)
            connector.disconnect()
            // 搜索指定类型、连接了WIFI的网关设备
            gwServer.discover()
                .filter { it.productId == productId }
                .filter { it.mac == bleMac }
                .first()

            // After Success, awaitClose suspends until the collector cancels. The completion
            // handler installed above then calls disconnect on the already released connector.
            trySendBlocking(ActivateProgress.Success)
            awaitClose()
        }

    override fun activate(
        productId: String,
        mac: String?,
        register: suspend (productId: String, uuid: String) -> RO<MqttInfoAO>,
    ): Flow<ActivateProgress> =
        callbackFlow {
            // Without a MAC, the first unowned gateway of this product is taken and reported
            // through Searching and Found. With a MAC, both events are skipped and only that exact
            // device is accepted. In both cases discovery waits indefinitely.
            val device = if (mac == null) {
                trySendBlocking(ActivateProgress.Searching)
                // 搜索指定类型、连接了WIFI的网关设备
                val device = gwServer.discover()
                    .filterNot { it.hasOwner() }
                    .filter { productId == it.productId }
                    .first()

                trySendBlocking(ActivateProgress.Found(device.mac))
                device
            } else {
                // 搜索指定类型、连接了WIFI的网关设备
                gwServer.discover()
                    .filterNot { it.hasOwner() }
                    .filter { productId == it.productId }
                    .filter { mac == it.mac }
                    .first()
            }

            // 注册网关获取MQTT信息
            trySendBlocking(ActivateProgress.Register)
            // The uuid and productId come from the discovered device, not from the arguments, and
            // the caller decides how registration happens.
            val registered = register(device.productId, device.uuid)
            val mqttInfoAO = registered.data
            if (!registered.isSuccess || mqttInfoAO == null) {
                // Only the REGISTER_10001 code is passed through to the caller, and any other code
                // collapses to REGISTER_ERROR. This failure also carries the device, unlike the
                // later MQTT failures.
                val code = when (registered.code) {
                    ActivateError.REGISTER_10001 -> ActivateError.REGISTER_10001
                    else -> ActivateError.REGISTER_ERROR
                }
                trySendBlocking(
                    ActivateProgress.Failure(code, registered.msg ?: "注册失败", device)
                )
                close()
                return@callbackFlow
            }

            // 将MQTT信息写入网关
            trySendBlocking(ActivateProgress.SetMqtt)
            val mqttStatus = setMqtt(device, mqttInfoAO)
            // A missing response and an unsuccessful status are both treated as an MQTT setup
            // failure.
            if (mqttStatus == null || !mqttStatus.isSuccess) {
                trySendBlocking(ActivateProgress.Failure(ActivateError.SET_MQTT_ERROR, "MQTT配置失败"))
                close()
                return@callbackFlow
            }

            // 监听MQTT连接状态
            val connected = subscribeMqttStatus(device)
                ?.filter { it.status == 1 }
                ?.first()
            // A null from subscribe short-circuits the whole chain to null. Otherwise first()
            // skips every status other than 1 and suspends without a timeout until status 1
            // arrives.
            if (connected == null) {
                trySendBlocking(ActivateProgress.Failure(ActivateError.SET_MQTT_ERROR, "订阅网关状态失败"))
                close()
                return@callbackFlow
            }

            trySendBlocking(ActivateProgress.Success)
            awaitClose()
        }

    /**
     * Unlike the other two operations, this returns a single result rather than a progress flow.
     */
    override suspend fun apSetup(apSetupInfo: ApSetupInfo): RO<JsonElement> {
        val body = GwMessage(
            method = "apSetupInfo",
            params = apSetupInfo,
        )
        // The device's SoftAP address is fixed (system property ap.device.address may set it).
        val address = System.getProperty("ap.device.address") ?: "192.168.1.1:5683"
        return gwServer.put("coap://$address/1.0/ap/apSetupInfo", body)
    }

    /**
     * The device host comes from the LAN discovery result, so setMqtt is only called after a
     * gateway has been found.
     */
    private suspend fun setMqtt(device: LanDeviceVO, mqttInfoAO: MqttInfoAO) =
        gwServer.request(device.host, GwCommand.SET_MQTT, mqttInfoAO)

    private fun subscribeMqttStatus(device: LanDeviceVO) =
        gwServer.subscribe(device.host, GwCommand.MQTT_STATUS)?.map {
            // Each raw JSON payload from the subscription is parsed into an MqttStatusVO as it
            // arrives.
            gson.fromJson(it, MqttStatusVO::class.java)
        }
}
