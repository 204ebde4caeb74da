package com.elmevik.entity.ao

import com.google.gson.annotations.SerializedName

/**
 * Page query of the device list (current page from 1, page size).
 */
data class DeviceGetListAO(
    @SerializedName("current")
    val current: Long = 1,
    @SerializedName("size")
    val size: Long = 10
)
