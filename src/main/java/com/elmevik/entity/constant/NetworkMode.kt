/*
 * Three network modes, each carrying a display string as its value.
 */
package com.elmevik.entity.constant

enum class NetworkMode(val value: String) {
    WIRED("有线联网"),
    WIFI("Wi-Fi联网"),
    ZIGBEE("zigbee")
}
