/*
 * Distinct integer failure codes, 1 to 4, one per activation step.
 */
package com.elmevik.uniapp.plugins.ble

object ActivateError {
    const val CONNECT_ERROR = 1
    const val SET_WIFI_ERROR = 2
    const val REGISTER_ERROR = 3
    const val SET_MQTT_ERROR = 4
}
