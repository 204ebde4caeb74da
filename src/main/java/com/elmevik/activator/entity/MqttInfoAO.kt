/*
 * Holds MQTT connection settings, which Gson writes and reads under the short JSON keys url, did,
 * user and pwd.
 */
package com.elmevik.activator.entity

import com.google.gson.annotations.SerializedName

data class MqttInfoAO(
    @field:SerializedName("url")
    val url: String,

    @field:SerializedName("did")
    val deviceId: String,

    @field:SerializedName("user")
    val userName: String,

    @field:SerializedName("pwd")
    val password: String
)
