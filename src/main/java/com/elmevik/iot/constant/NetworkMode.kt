/*
 * Lists device connection types, each paired with a display label string.
 */
package com.elmevik.iot.constant

/**
 * 联网方式
 */
enum class NetworkMode(val value : String) {
    WIRED("有线联网"),
    WIFI("Wi-Fi联网"),
    ZIGBEE("zigbee")

}
