package com.elmevik.entity.ao

import com.google.gson.annotations.SerializedName

/***
 * 房间表对象
 */
data class RoomVO(
        //房间id
        @SerializedName("roomId")
        var roomId: Long,
        //关联的住户空间id
        @SerializedName("spaceId")
        var homeId: Long,
        //房间名称
        @SerializedName("roomName")
        var roomName: String,
        //房间排序
        @SerializedName("sortOrder")
        var sortOrder: Int,
        //是否未分配房间默认房
        @SerializedName("unassignedRoomStatus")
        var isDefault: Boolean,
        //房间下设备数
        @SerializedName("deviceSize")
        var deviceCount: Int
)
