package com.elmevik.entity.ao

import com.google.gson.annotations.SerializedName

/**
 * 设备注册信息
 */
data class DeviceRegisterAO(

    /**
     * 空间ID
     */
    @SerializedName("spaceId")
    var spaceId: String,

    /**
     * 产品ID
     */
    @SerializedName("productId")
    var productId: String,

    /**
     * 设备唯一标识
     */
    @SerializedName("deviceUuid")
    var deviceUuid: String,

    /**
     * 序列号
     */
    @SerializedName("sn")
    var sn: String? = null
)
