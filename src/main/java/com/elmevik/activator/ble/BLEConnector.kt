/*
 * Wraps one GATT client session with a single device. connect suspends while the callbacks move
 * from connection to an MTU request to service discovery, then resumes with whether the
 * SERVICE_UUID service was found. The client and that service sit in two fields that the write and
 * notification methods read, so those calls succeed only between a successful connect and a
 * disconnect. Incoming notifications are pushed to a shared flow, and the expected order is
 * connect, enableNotification, write as needed, then disconnect.
 */
package com.elmevik.activator.ble

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.os.Build
import com.elmevik.activator.util.toHexString
import kotlinx.coroutines.delay
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import org.slf4j.Logger
import kotlin.coroutines.resume

/**
 * 封装蓝牙连接API，连接过程会自动请求MTU与发现服务
 */
@SuppressLint("MissingPermission")
class BLEConnector(private val context: Context, private val bluetoothDevice: BluetoothDevice, private val logger: Logger) {
    /**
     * Holds the handle from connectGatt; it is set again in the connected callback and cleared
     * after a disconnect, and null means there is no live client.
     */
    private var _bluetoothGatt: BluetoothGatt? = null
    /**
     * Set only when discovery finds the service, so non-null means the characteristic lookups can
     * proceed.
     */
    private var _bluetoothGattService: BluetoothGattService? = null

    /**
     * With no replay, one spare slot and DROP_OLDEST, tryEmit never has to wait: a collector that
     * falls behind loses older packets, and values sent with no collector are discarded.
     */
    val notifySharedFlow: MutableSharedFlow<ByteArray> by lazy { MutableSharedFlow(extraBufferCapacity = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST) }

    /**
     * true表示连接成功并找到服务
     */
    suspend fun connect(): Boolean = suspendCancellableCoroutine { continuation ->
        val gattCallback = object : BluetoothGattCallback() {
            override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
                logger.debug("[BLE] onConnectionStateChange: $status, $newState")

                when (newState) {
                    BluetoothProfile.STATE_CONNECTED -> {
                        _bluetoothGatt = gatt
                        // A refused MTU request ends connect with false at once; otherwise the
                        // chain continues in onMtuChanged.
                        if (!gatt.requestMtu(200)) continuation.resume(false)
                    }
                    BluetoothProfile.STATE_DISCONNECTED -> {
                        // Closing here releases the client after any disconnect. With the fields
                        // null, write and notification calls then return false. A link lost
                        // before the services are found ends connect with false.
                        _bluetoothGatt?.close()
                        _bluetoothGatt = null
                        _bluetoothGattService = null
                        if (continuation.isActive) continuation.resume(false)
                    }
                }
            }

            override fun onMtuChanged(gatt: BluetoothGatt, mtu: Int, status: Int) {
                logger.debug("[BLE] onMtuChanged: $mtu, $status")

                if (!gatt.discoverServices()) continuation.resume(false)
            }

            override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
                logger.debug("[BLE] onServicesDiscovered: $status")

                // The outcome depends only on whether the service is among those found; the status
                // value plays no part.
                _bluetoothGattService = gatt.getService(SERVICE_UUID)
                continuation.resume(_bluetoothGattService != null)
            }

            override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
                logger.debug("[BLE] onCharacteristicWrite: $status")
            }

            // Newer platforms pass the value as a parameter, while the deprecated overload below
            // covers older ones, and both hand the bytes to the same private helper.
            @SuppressLint("InlinedApi")
            override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, value: ByteArray) {
                onCharacteristicChanged(value)
            }

            @Suppress("DEPRECATION")
            override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
                onCharacteristicChanged(characteristic.value)
            }

            private fun onCharacteristicChanged(value: ByteArray) {
                logger.debug("[BLE] onCharacteristicChanged: ${value.toHexString()}")

                notifySharedFlow.tryEmit(value)
            }
        }
        logger.debug("[BLE] connectGatt")

        // autoConnect is false and the transport is LE; the coroutine stays suspended until one of
        // the callbacks resumes it.
        _bluetoothGatt = bluetoothDevice.connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE)
    }

    /**
     * 主动断开连接
     */
    fun disconnect() {
        // Runs first, while the service field is still set; its result is ignored.
        disableNotification()
        logger.debug("[BLE] disconnect")

        // The platform then reports STATE_DISCONNECTED, whose branch closes the client and clears
        // both fields.
        _bluetoothGatt?.disconnect()
    }

    @Suppress("DEPRECATION")
    private fun writeImpl(data: ByteArray) : Boolean {
        logger.debug("[BLE] write: ${data.toHexString()}")

        // Below API 33 the bytes are stored on the characteristic and the call returns a boolean;
        // from 33 on they are passed as an argument and the call returns a status code.
        return if (Build.VERSION.SDK_INT < 33) {
            val characteristic = _bluetoothGattService?.getCharacteristic(WRITE_UUID)?.apply {
                value = data
                writeType = BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
            }
            _bluetoothGatt?.writeCharacteristic(characteristic) ?: false
        } else {
            val characteristic = _bluetoothGattService?.getCharacteristic(WRITE_UUID)
            characteristic?.run {
                _bluetoothGatt?.writeCharacteristic(characteristic, data, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT) == BluetoothGatt.GATT_SUCCESS
            } ?: false
        }
    }

    /**
     * true表示写入成功，重试写操作若干次
     */
    suspend fun write(data: ByteArray, times: Int = 10): Boolean {
        // 失败时重试写操作，至多times次，每次间隔200ms
        for (time in 1..times) {
            // Every failure is followed by a 200 ms pause, even the last: with times = 10 and
            // every attempt failing, ten tries and about 2 s pass before false. With times of 0 or
            // less the range is empty and false returns without an attempt.
            if (writeImpl(data)) return true
            logger.debug("[BLE] write failure!")
            delay(200)
        }
        
        return false
    }

    /**
     * 启动通知
     */
    fun enableNotification(): Boolean {
        // Local delivery is turned on first, then the enable value is written to the descriptor so
        // the device starts sending; if the first step fails, && skips the second.
        val success = _bluetoothGattService?.getCharacteristic(NOTIFY_UUID)?.run {
            _bluetoothGatt?.setCharacteristicNotification(this, true) == true && let {
                val descriptor = getDescriptor(DESCRIPTOR_UUID)

                if (Build.VERSION.SDK_INT < 33) {
                    @Suppress("DEPRECATION")
                    descriptor.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                    _bluetoothGatt?.writeDescriptor(descriptor) ?: false
                } else {
                    _bluetoothGatt?.writeDescriptor(descriptor, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE) == BluetoothGatt.GATT_SUCCESS
                }
            }
        } ?: false

        logger.debug("[BLE] notification enable: $success")
        return success
    }

    /**
     * 关闭通知，断开连接前调用
     */
    private fun disableNotification() : Boolean {
        val success = _bluetoothGattService?.getCharacteristic(NOTIFY_UUID)?.run {
                // Only local delivery is switched off; no descriptor write is made.
                _bluetoothGatt?.setCharacteristicNotification(this, false) ?: false
        }  ?: false

        logger.debug("[BLE] notification disable: $success")
        return success
    }
}
