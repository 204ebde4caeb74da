/*
 * Numeric activation command codes; the values are not contiguous and run up to 241.
 */
package com.elmevik.activator.entity

object ActivatorCmd {
    const val SEND_WIFI_INFO = 2
    const val ON_MQTT_CONNECTED = 5
    const val SNED_MQTT_INFO = 6
    const val ON_I_AM = 7
    const val ON_WIFI_CONNECTED = 241
}
