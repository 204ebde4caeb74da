/*
 * Holds a Wi-Fi network name and key, which Gson serializes under ssid and key.
 */
package com.elmevik.activator.entity

import com.google.gson.annotations.SerializedName

data class WifiInfoAO(
    @field:SerializedName("ssid")
    val ssid: String,

    @field:SerializedName("key")
    val key: String
)
