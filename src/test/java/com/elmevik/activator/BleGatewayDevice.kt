/*
 * Test double that plugs a GatewayStub into Robolectric's Bluetooth so the activator's BLE path
 * runs end to end. Construction makes a named device scannable, and the app's GATT connect runs
 * serve. Serve builds the provisioning service and wraps the app's callback, so Wi-Fi writes are
 * parsed, applied to the stub and answered with a notify.
 */
package com.elmevik.activator

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanResult
import android.content.Context
import com.elmevik.activator.ble.DESCRIPTOR_UUID
import com.elmevik.activator.ble.NOTIFY_UUID
import com.elmevik.activator.ble.SERVICE_UUID
import com.elmevik.activator.ble.WRITE_UUID
import com.elmevik.stub.GatewayStub
import org.robolectric.Shadows.shadowOf

/**
 * The gateway's BLE side, where Robolectric's Bluetooth shadows stop: it advertises as
 * ML-<productId>-<mac>, serves the provisioning service (write 0x2B11, notify 0x2B10), reads the
 * pv1 Wi-Fi frame the app writes, lets the gateway join that network if it can, and notifies the
 * network status frame (cmd 0xF1: status 0 joined, 1 not; the gateway's IPv4).
 */
class BleGatewayDevice(context: Context, private val gateway: GatewayStub, address: String = "0C:11:22:33:44:55") {
    /**
     * Every frame the app writes to this device, in order, whatever its command. Tests count these
     * to see which device was provisioned.
     */
    val written = mutableListOf<ByteArray>()

    init {
        val adapter = context.getSystemService(BluetoothManager::class.java).adapter
        // Bluetooth is switched on so the activator can use the adapter and its LE scanner.
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON)
        val device = adapter.getRemoteDevice(address)
        shadowOf(device).setName("ML-${gateway.productId}-${gateway.mac}")
        // A connect to this address runs serve on the new BluetoothGatt in place of a real link.
        shadowOf(device).setGattConnectionInterceptor { serve(it) }
        // The device is offered to the scanner with RSSI -50 and no scan record, so it is found by
        // its name alone.
        shadowOf(adapter.bluetoothLeScanner).addScanResult(ScanResult(device, null, -50, 0L))
    }

    private fun serve(gatt: BluetoothGatt) {
        val service = BluetoothGattService(SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY)
        val write = BluetoothGattCharacteristic(WRITE_UUID, BluetoothGattCharacteristic.PROPERTY_WRITE,
            BluetoothGattCharacteristic.PERMISSION_WRITE)
        val notify = BluetoothGattCharacteristic(NOTIFY_UUID, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0)
        notify.addDescriptor(BluetoothGattDescriptor(DESCRIPTOR_UUID, BluetoothGattDescriptor.PERMISSION_WRITE))
        service.addCharacteristic(write)
        service.addCharacteristic(notify)
        val shadow = shadowOf(gatt)
        shadow.addDiscoverableService(service)
        shadow.allowCharacteristicNotification(notify)
        // The app's callback is kept and wrapped, so every event still reaches it while writes
        // also drive the stub.
        val app = shadow.gattCallback
        shadow.gattCallback = object : BluetoothGattCallback() {
            override fun onConnectionStateChange(g: BluetoothGatt, status: Int, state: Int) =
                app.onConnectionStateChange(g, status, state)

            override fun onMtuChanged(g: BluetoothGatt, mtu: Int, status: Int) = app.onMtuChanged(g, mtu, status)
            override fun onServicesDiscovered(g: BluetoothGatt, status: Int) = app.onServicesDiscovered(g, status)
            override fun onDescriptorWrite(g: BluetoothGatt, d: BluetoothGattDescriptor, status: Int) =
                app.onDescriptorWrite(g, d, status)

            override fun onCharacteristicWrite(g: BluetoothGatt, c: BluetoothGattCharacteristic, status: Int) {
                app.onCharacteristicWrite(g, c, status)
                // The frame has a 6-byte header, then length-prefixed fields. For "home"/"secret",
                // byte 6 is 4, the SSID is bytes 7 to 10, byte 11 is 6 and the key is bytes 12 to
                // 17.
                val frame = c.value
                written += frame
                // Only command 2, the Wi-Fi frame, is parsed and answered. Other writes are
                // recorded but get no reply.
                if (frame[1].toInt() != 2) return
                val ssidLen = frame[6].toInt()
                val ssid = String(frame, 7, ssidLen)
                val key = String(frame, 8 + ssidLen, frame[7 + ssidLen].toInt())
                val joined = gateway.joinWifi(ssid, key)
                // Byte 1 carries the joined status (0 or 1) and bytes 4 to 7 carry loopback as the
                // address, matching the layout the decoder test reads.
                val payload = byteArrayOf(0, if (joined) 0 else 1, 0, 0, 127, 0, 0, 1)
                // The reply echoes byte 3 of the written frame, its message id, and gives a
                // payload length of 8.
                app.onCharacteristicChanged(g, notify, byteArrayOf(1, 0xf1.toByte(), 0, frame[3], 0, 8) + payload)
            }
        }
        // Reports the link as connected through the callback, which is the wrapper by now.
        shadow.notifyConnection(gatt.device.address)
    }
}
