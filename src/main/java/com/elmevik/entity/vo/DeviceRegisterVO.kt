/*
 * Carries a device's id and name plus an MQTT broker address, user name and password, mapped by
 * Gson.
 */
package com.elmevik.entity.vo

import com.google.gson.annotations.SerializedName

data class DeviceRegisterVO(
    @SerializedName("deviceId")
    var deviceId: String,
    @SerializedName("mqttUrl")
    var mqttUrl: String,
    @SerializedName("userName")
    var userName: String,
    @SerializedName("password")
    var password: String,
    @SerializedName("deviceName")
    var deviceName: String
)
