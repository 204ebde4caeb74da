package com.elmevik.entity.ao

import com.google.gson.annotations.SerializedName

/**
 * 添加萤石监控入参
 */
data class EZIpcAddAO(
                @SerializedName("deviceUuid") var deviceUuid: String,
                @SerializedName("validateCode") var validateCode: String,
                @SerializedName("deviceName") var deviceName: String,
                @SerializedName("spaceId") var spaceId: Long,
                @SerializedName("roomId") var roomId: Long? = null         //房间码

                     )
