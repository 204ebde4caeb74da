/*
 * Pairs a device id and uuid with a product id; Gson keys match the property names.
 */
package com.elmevik.entity.vo

import com.google.gson.annotations.SerializedName

data class EZIpcAddVO(
    @SerializedName("deviceId")
    var deviceId: String,
    @SerializedName("deviceUuid")
    var deviceUuid: String,
    @SerializedName("productId")
    var productId: String
)
