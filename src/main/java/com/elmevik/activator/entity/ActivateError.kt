/*
 * Numeric codes naming which activation step failed, from connecting to MQTT setup.
 */
package com.elmevik.activator.entity

object ActivateError {
    const val CONNECT_ERROR = 1
    const val SET_WIFI_ERROR = 2
    const val REGISTER_ERROR = 3
    const val SET_MQTT_ERROR = 4
    const val REGISTER_10001 = 10001
}
