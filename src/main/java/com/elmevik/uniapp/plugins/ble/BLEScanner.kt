/*
 * Turns an Android LE scan into a cold Flow of discovered devices. Collecting starts an unfiltered
 * scan with default settings and sends each result's device into the flow. Cancelling the
 * collector stops the scan through awaitClose. Scan failures are only logged, so the flow then
 * stays silent rather than failing.
 */
package com.elmevik.uniapp.plugins.ble

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.channels.trySendBlocking
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import org.slf4j.Logger

@OptIn(ExperimentalCoroutinesApi::class)
@SuppressLint("MissingPermission")
class BLEScanner(
    private val bluetoothAdapter: BluetoothAdapter,
    private val logger: Logger,
) {
    fun scan(): Flow<BluetoothDevice> = callbackFlow {
        val callback = object : ScanCallback() {
            override fun onScanResult(callbackType: Int, result: ScanResult) {
                logger.trace("[BLE] onScanResult: $callbackType, ${result.rssi}, ${result.device.address}, ${result.device.name}")
                // trySendBlocking holds the scan callback thread until the flow has room, so
                // results are not dropped; repeat sightings of the same device are not filtered
                // out.
                trySendBlocking(result.device)
            }

            override fun onScanFailed(errorCode: Int) {
                logger.debug("[BLE] onScanFailed: $errorCode")
            }
        }

        val setting = ScanSettings.Builder()
            .build()

        logger.debug("[BLE] startScan")
        // If the adapter returns no LE scanner, for example while Bluetooth is off, no scan starts
        // and the flow emits nothing until it is cancelled.
        bluetoothAdapter.bluetoothLeScanner?.startScan(null, setting, callback)

        awaitClose {
            bluetoothAdapter.bluetoothLeScanner?.stopScan(callback)
            logger.debug("[BLE] stopScan")
        }
    }
}
