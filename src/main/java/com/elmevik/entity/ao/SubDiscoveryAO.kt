package com.elmevik.entity.ao

import com.google.gson.annotations.SerializedName

/***
 * 子设备发现AO
 */
data class SubDiscoveryAO(
        //网关id
        @SerializedName("deviceId")
        var deviceId: String,
        //子设备产品id
        @SerializedName("subproductId")
        var subProductId: String? = null,
        //是否使能
        @SerializedName("enable")
        var enable: Boolean? = true,
        //超时时长
        @SerializedName("timeoutDuration")
        var timeoutDuration: Int? = 90
)
