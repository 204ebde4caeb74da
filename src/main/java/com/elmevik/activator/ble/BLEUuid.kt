package com.elmevik.activator.ble

import java.util.UUID

// 服务UUID
val SERVICE_UUID = UUID.fromString("00001910-0000-1000-8000-00805f9b34fb")

// 写特征值UUID
val WRITE_UUID = UUID.fromString("00002b11-0000-1000-8000-00805f9b34fb")

// 通知特征值UUID
val NOTIFY_UUID = UUID.fromString("00002b10-0000-1000-8000-00805f9b34fb")

// 描述符UUID
val DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
