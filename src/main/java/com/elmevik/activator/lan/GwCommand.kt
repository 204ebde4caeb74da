/*
 * Defines string constants naming the LAN gateway commands: discovery, MQTT status, set MQTT, set
 * Wi-Fi.
 */
package com.elmevik.activator.lan

//******************************************************************
// desc : 局域网指令枚举类
//******************************************************************
object GwCommand {
    const val DISCOVERY = "discovery"
    const val MQTT_STATUS = "mqtt_status"
    const val SET_MQTT = "set_mqtt"
    const val SET_WIFI = "set_wifi"
}
