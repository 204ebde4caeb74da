/*
 * Turns a platform BLE scan into a cold flow of devices. Each collection starts an unfiltered scan
 * with default settings, forwards the device from every result, and stops the scan when the
 * collector cancels, so the same device may arrive many times.
 */
package com.elmevik.activator.ble

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.channels.trySendBlocking
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import org.slf4j.Logger

class BLEScanner(private val bluetoothAdapter: BluetoothAdapter, private val logger: Logger) {
    /**
     * 包装scan事件与stop事件，把扫描到的设备发送到Flow
     */
    @SuppressLint("MissingPermission")
    fun scan(): Flow<BluetoothDevice> = callbackFlow {
        val scanCallback = object : ScanCallback() {
            override fun onScanResult(callbackType: Int, result: ScanResult) {
                logger.trace("[BLE] onScanResult: $callbackType, ${result.rssi}, ${result.device.address}, ${result.device.name}")
                // Blocks the scanner callback thread while the flow's buffer is full instead of
                // dropping a device.
                trySendBlocking(result.device)
            }

            // A failure is only logged; the flow stays open and emits nothing more.
            override fun onScanFailed(errorCode: Int) {
                logger.debug("[BLE] onScanFailed: $errorCode")
            }
        }
        val scanSettings = ScanSettings.Builder().build()

        logger.debug("[BLE] startScan")
        // When the LE scanner is null, no scan starts and the flow stays empty until it is
        // cancelled.
        bluetoothAdapter.bluetoothLeScanner?.startScan(null, scanSettings, scanCallback)

        awaitClose {
            bluetoothAdapter.bluetoothLeScanner?.stopScan(scanCallback)
            logger.debug("[BLE] stopScan")
        }
    }
}
