/*
 * Setup data; @SerializedName keeps the JSON keys fixed even if Kotlin properties are renamed.
 */
package com.elmevik.activator.entity

import com.google.gson.annotations.SerializedName

data class ApSetupInfo (
    @SerializedName("ssid") val ssid: String,
    @SerializedName("pwd") val pwd: String,
    @SerializedName("url") val url: String,
    @SerializedName("token") val token: String
)
