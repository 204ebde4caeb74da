/*
 * Pairs an integer MQTT status with the raw bytes kept alongside it.
 */
package com.elmevik.activator.entity

data class MqttStatusVO(
    val status: Int,
    val rawData: ByteArray
)
