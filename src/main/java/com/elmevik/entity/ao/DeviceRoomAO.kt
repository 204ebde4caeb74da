package com.elmevik.entity.ao

import com.google.gson.annotations.SerializedName

/**
 * 设备绑定房间接口参数
 */
data class DeviceRoomAO(@SerializedName("deviceId") var deviceId: String,
                @SerializedName("roomId") var roomId:  Long      //房间码

                     )
