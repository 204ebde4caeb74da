/*
 * Mutable Gson-mapped body that confirms a device by its id, name and space id. Of the four
 * fields, only roomId is nullable, so it may be left null.
 */
package com.elmevik.entity.ao

import com.google.gson.annotations.SerializedName

data class DeviceConfirmAO(

    /**
     * 设备ID
     */
    @SerializedName("deviceId")
    var deviceId: String,

    /**
     * 设备名称
     */
    @SerializedName("deviceName")
    var deviceName: String,

    /**
     * 空间ID
     */
    @SerializedName("spaceId")
    var spaceId: String,

    /**
     * 业主身份id
     */
    @SerializedName("roomId")
    var roomId: Long?,
)
