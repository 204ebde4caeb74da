/*
 * Fixed UUIDs that BLEConnector uses to look up the service, its write and notify characteristics,
 * and the notify descriptor.
 */
package com.elmevik.uniapp.plugins.ble

import java.util.UUID

val SERVICE_UUID: UUID = UUID.fromString("00001910-0000-1000-8000-00805f9b34fb")
val WRITE_UUID: UUID = UUID.fromString("00002b11-0000-1000-8000-00805f9b34fb")
val NOTIFY_UUID: UUID = UUID.fromString("00002b10-0000-1000-8000-00805f9b34fb")
val DESCRIPTOR_UUID: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
