package com.elmevik.uniapp.plugins.ble

/**
 * ON_ codes come from the device and are matched by ActivatorDecoder. Send codes go into header
 * bytes 1-2 via ActivatorEncoder.
 */
object ActivatorCmd {

    /** 设备返回wifi连接状态 */
    const val ON_WIFI_CONNECTED = 0xf1

    /** 向设备发送wifi信息
     * >>数据格式:
     * 1byte ssid长度 + ssid
     * 1byte 密码长度 + wifi密码
     */
    const val SEND_WIFI_INFO = 0x02

    /**
     * 设备返回mqtt连接状态
     */
    const val ON_MQTT_CONNECTED = 0x05

    /**
     * 向设备发送mqtt信息
     * >>数据格式:
     * 1byte 长度 + url
     * 1byte 长度 + 设备id
     * 1byte 长度 + username
     * 1byte 长度 + password
     */
    const val SNED_MQTT_INFO = 0x06

    /**
     * 设备身份
     */
    const val ON_I_AM = 0x07
}
