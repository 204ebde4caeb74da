/*
 * Describes one device with its parent device, product and picture, mapped by Gson; isOnline reads
 * the state string.
 */
package com.elmevik.entity.vo

import com.google.gson.annotations.SerializedName

data class DeviceVO(
    @SerializedName("deviceId")
    var deviceId: String,
    @SerializedName("parentDeviceId")
    var parentId: String,
    @SerializedName("deviceName")
    var deviceName: String,
    @SerializedName("deviceType")
    var deviceType: String,
    @SerializedName("productId")
    var productId: String,
    @SerializedName("productName")
    var productName: String,
    @SerializedName("pictureUrl")
    var pictureUrl: String,
    @SerializedName("state")
    var state: String
)

/**
 * True only for the exact string "online"; any other value, including "Online" or an empty state,
 * counts as offline.
 */
fun DeviceVO.isOnline(): Boolean {
    return state == "online"
}
