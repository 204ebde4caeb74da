package com.elmevik.entity.ao

import com.google.gson.annotations.SerializedName

/***
 * 确认添加子设备对象
 */
data class SubDiscoverConfirmAO(
        //网关id
        @SerializedName("gatewayId")
        var gatewayId: String,
        //子设备列表
        @SerializedName("subDeviceList")
        var subDeviceList: List<DeviceConfirmAO>
)
