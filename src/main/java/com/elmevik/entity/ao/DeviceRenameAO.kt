package com.elmevik.entity.ao

import com.google.gson.annotations.SerializedName

/**
 * 重命名用的入参对象
 */
data class DeviceRenameAO(
        @SerializedName("deviceId") var deviceId: String,
        @SerializedName("deviceName") var deviceName: String
)
