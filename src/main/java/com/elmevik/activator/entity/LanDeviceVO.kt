/*
 * Device record for Gson in which the JSON key pid fills productId; host and port stay mutable.
 */
package com.elmevik.activator.entity

import com.google.gson.annotations.SerializedName

data class LanDeviceVO(
    @SerializedName("pid")
    val productId: String,
    val uuid: String,
    val mac: String,
    val bind: Int,
    val did: String?,
    var host: String,
    var port: Int
)
