/*
 * Manages one GATT link to one device and a single known service. connect() suspends through a
 * chain of callbacks: connectGatt, then an MTU request once connected, then service discovery once
 * the MTU is set. It resumes true only when the service is found. Writes and notification setup
 * use the gatt and service stored by those callbacks, so they can only succeed after connect
 * returns true. Incoming notifications go into notifySharedFlow, and a disconnect clears the
 * stored state, so later writes fail until connect runs again.
 */
package com.elmevik.uniapp.plugins.ble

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
import com.elmevik.uniapp.plugins.util.toHexString
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import org.slf4j.Logger

class BLEConnector(
    private val context: Context,
    private val bluetoothDevice: BluetoothDevice,
    private val logger: Logger,
) {
    /**
     * Set right after connectGatt and again on STATE_CONNECTED; closed and set to null on
     * STATE_DISCONNECTED.
     */
    private var _bluetoothGatt: BluetoothGatt? = null
    /**
     * Non-null only after discovery found SERVICE_UUID; every write and notification call returns
     * false while it is null.
     */
    private var _bluetoothGattService: BluetoothGattService? = null

    /**
     * With one buffer slot and DROP_OLDEST, tryEmit never fails: a slow collector loses older
     * unread notifications in favour of newer ones. Values emitted while no one collects are not
     * kept.
     */
    val notifySharedFlow by lazy { MutableSharedFlow<ByteArray>(extraBufferCapacity = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST) }

    // Resumes with true once the service is discovered, or false when a setup step fails or the
    // link fails or drops first. Cancelling the caller ends the wait.
    @SuppressLint("MissingPermission")
    suspend fun connect(): Boolean = suspendCancellableCoroutine { continuation ->
        val bluetoothGattCallback = object : BluetoothGattCallback() {
            override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
                logger.debug("[BLE] onConnectionStateChange: $status, $newState")
                when (newState) {
                    BluetoothProfile.STATE_CONNECTED -> {
                        _bluetoothGatt = gatt
                        // The MTU callback continues into service discovery; if the request cannot
                        // even be issued, connect resumes false here.
                        if (!gatt.requestMtu(200)) continuation.resume(false)
                    }
                    BluetoothProfile.STATE_DISCONNECTED -> {
                        _bluetoothGatt?.close()
                        _bluetoothGatt = null
                        _bluetoothGattService = null
                        // The isActive check stops a second resume when the link drops after
                        // connect has already returned.
                        if (continuation.isActive) continuation.resume(false)
                    }
                }
            }

            override fun onMtuChanged(gatt: BluetoothGatt, mtu: Int, status: Int) {
                logger.debug("[BLE] onMtuChanged: $mtu, $status")
                // Discovery starts whatever status the MTU exchange reported, so a rejected MTU
                // still moves on.
                if (!gatt.discoverServices()) continuation.resume(false)
            }

            override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
                logger.debug("[BLE] onServicesDiscovered: $status")
                _bluetoothGattService = gatt.getService(SERVICE_UUID)
                // Resumes false when the device lacks SERVICE_UUID; the discovery status itself is
                // only logged.
                continuation.resume(_bluetoothGattService != null)
            }

            override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
                logger.debug("[BLE] onCharacteristicWrite: $status")
            }

            // Android versions before 13 call this overload, with the bytes held on the
            // characteristic; Android 13 and later call the overload that takes the value. Both
            // feed the same emitter.
            @Suppress("OVERRIDE_DEPRECATION")
            override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
                onCharacteristicChanged(characteristic.value)
            }

            override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, value: ByteArray) {
                onCharacteristicChanged(value)
            }

            private fun onCharacteristicChanged(value: ByteArray) {
                logger.debug("[BLE] onCharacteristicChanged: ${value.toHexString()}")
                notifySharedFlow.tryEmit(value)
            }
        }

        logger.debug("[BLE] connectGatt")
        // autoConnect false asks for a direct connection attempt. The handle is stored at once, so
        // disconnect can reach it before STATE_CONNECTED arrives.
        _bluetoothGatt = bluetoothDevice.connectGatt(context, false, bluetoothGattCallback, BluetoothDevice.TRANSPORT_LE)
    }


    @SuppressLint("MissingPermission")
    fun disconnect() {
        // Notifications are switched off before the disconnect request; the gatt is closed later,
        // in the STATE_DISCONNECTED callback.
        disableNotification()

        logger.debug("[BLE] disconnect")
        _bluetoothGatt?.disconnect()
    }

    @SuppressLint("MissingPermission")
    private fun writeImpl(data: ByteArray): Boolean {
        logger.debug("[BLE] write: ${data.toHexString()}")
        // Below Android 13 the data is set on the characteristic and the call returns a boolean.
        // From 13 on, the data is passed in and the returned status code is compared with
        // GATT_SUCCESS. A missing service or gatt gives false.
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            val writeCharacteristic = _bluetoothGattService?.getCharacteristic(WRITE_UUID)?.apply {
                value = data
                writeType = BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
            }
            _bluetoothGatt?.writeCharacteristic(writeCharacteristic) ?: false
        } else {
            _bluetoothGattService?.let { service ->
                service.getCharacteristic(WRITE_UUID)?.let { characteristic ->
                    _bluetoothGatt?.writeCharacteristic(
                        characteristic,
                        data,
                        BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT,
                    ) == BluetoothGatt.GATT_SUCCESS
                }
            } ?: false
        }
    }

    /**
     * Calls writeImpl up to times attempts, waiting 200 ms after each failure. With the default
     * 10, a write that is never accepted returns false after about 2 s; times of 0 or less returns
     * false at once. True means the request was accepted, not that onCharacteristicWrite has
     * reported completion.
     */
    suspend fun write(data: ByteArray, times: Int = 10): Boolean {
        (1..times).forEach {
            val ret = writeImpl(data)
            if (ret) return true
            logger.debug("[BLE] write failure!")
            delay(200)
        }

        return false
    }

    @SuppressLint("MissingPermission")
    fun enableNotification(): Boolean {
        // Turns on notifications locally, then writes ENABLE_NOTIFICATION_VALUE to the
        // DESCRIPTOR_UUID descriptor of the notify characteristic. It returns false at the first
        // missing object or refused step.
        val enable = _bluetoothGattService?.let { service ->
            service.getCharacteristic(NOTIFY_UUID)?.let { characteristic ->
                if (_bluetoothGatt?.setCharacteristicNotification(characteristic, true) == true) {
                    characteristic.getDescriptor(DESCRIPTOR_UUID).let { descriptor ->
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                            descriptor.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                            _bluetoothGatt?.writeDescriptor(descriptor) ?: false
                        } else _bluetoothGatt?.writeDescriptor(
                            descriptor,
                            BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE,
                        ) == BluetoothGatt.GATT_SUCCESS
                    }
                } else false
            } ?: false
        } ?: false

        logger.debug("[BLE] notification enable: $enable")
        return enable
    }

    @SuppressLint("MissingPermission")
    private fun disableNotification(): Boolean {
        // Only the local notification flag is cleared; nothing is written to the descriptor on the
        // device.
        val disable = _bluetoothGattService?.let { service ->
            service.getCharacteristic(NOTIFY_UUID)?.let { characteristic ->
                 _bluetoothGatt?.setCharacteristicNotification(characteristic, false)
            }
        } ?: false

        logger.debug("[BLE] notification disable: $disable")
        return disable
    }
}
