/*
 * Lists device provisioning methods, each paired with a display label.
 */
package com.elmevik.iot.constant

/**
 * 配网方式
 */
enum class SetNetworkMode (val value: String){
    BLE("BLE配网"),
    AP("Ap配网"),
    WIRED("有线配网"),
    ZIGBEE("Zigbee组网"),
    QRCODE("扫码绑定"),
    QRCODE_YS7("扫码配网"),

}
