/*
 * Network setup modes, each pairing a wire value with a description string; find maps a value back
 * to its mode.
 */
package com.elmevik.entity.constant

enum class SetNetworkMode(val value: String, val description: String) {
    BLE_WIRED("bleWired","蓝牙配网、有线配网"),
    BLE("ble","蓝牙配网"),
    AP("AP", "热点配网"),
    WIRED("wired", "有线配网"),
    ZIGBEE("zigbee", "zigbee组网"),
    QRCODE("scan", "扫码配网"),
    QRCODE_EZ("scan_ez","扫码配网（萤石）");

    companion object {
        /**
         * Scans in declaration order and ignores case, so find("ap") returns AP; unmatched input
         * returns null.
         */
        fun find(value: String): SetNetworkMode? {
            for (it in values()) {
                if (it.value.equals(value, true)) {
                    return it
                }
            }
            return null
        }
    }
}
