package com.elmevik.entity.ao

import com.google.gson.annotations.SerializedName

/***
 * 子设备发现动作查询AO
 */
data class SubDiscoveryResultAO(
        //网关id
        @SerializedName("deviceId")
        var deviceId: String,
        //子设备产品id
        @SerializedName("productId")
        var subProductId: String? = null
)
