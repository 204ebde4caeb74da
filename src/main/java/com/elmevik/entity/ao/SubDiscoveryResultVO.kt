package com.elmevik.entity.ao

import com.google.gson.annotations.SerializedName

/***
 * 查询到的子设备结果
 */
data class SubDiscoveryResultVO(
        //设备id
        @SerializedName("deviceId")
        var deviceId: String,
        //设备UUID
        @SerializedName("deviceUuid")
        var deviceUuid: String,
        //设备名称
        @SerializedName("deviceName")
        var deviceName: String,
        //设备产品id
        @SerializedName("productId")
        var productId: String,
        //设备图片url
        @SerializedName("pictureUrl")
        var pictureUrl: String,
        //虚拟父设备id
        @SerializedName("parentDeviceId")
        var parentDeviceId: String? = null,
        //虚拟父设备UUID
        @SerializedName("directParentUuid")
        var parentDeviceUuid: String? = null,
        //虚拟父设备标志
        @SerializedName("virtualFlag")
        var virtualFlag: Boolean = false,
        //虚拟子设备结构
        @SerializedName("virtualDeviceList")
        var children: List<SubDiscoveryResultVO>? = null
)
