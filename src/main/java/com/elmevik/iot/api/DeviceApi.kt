/*
 * Retrofit declaration of the device and space endpoints of the IoT backend: listing, unbinding,
 * gateway registration, sub-device discovery, renaming, room lists and assignment, IPC token and
 * add requests, clearing a device uuid, and AP configuration. Each method suspends and returns an
 * RO wrapper whose payload Gson decodes, with RO<Any> where the payload goes untyped. Sub-device
 * discovery runs through three separate endpoints: start, query results, and confirm.
 */
package com.elmevik.iot.api

import com.elmevik.app.core.entity.RO
import com.elmevik.entity.ao.ApResultAO
import com.elmevik.entity.ao.ApResultVO
import com.elmevik.entity.ao.ApTokenVO
import com.elmevik.entity.ao.DeviceGetListAO
import com.elmevik.entity.ao.DeviceRegisterAO
import com.elmevik.entity.ao.DeviceRenameAO
import com.elmevik.entity.ao.DeviceRoomAO
import com.elmevik.entity.ao.EZIpcAddAO
import com.elmevik.entity.ao.RoomVO
import com.elmevik.entity.ao.SubDiscoverConfirmAO
import com.elmevik.entity.ao.SubDiscoveryAO
import com.elmevik.entity.ao.SubDiscoveryResultAO
import com.elmevik.entity.ao.SubDiscoveryResultVO
import com.elmevik.entity.ao.UpdateDeviceUuidNullAO
import com.elmevik.entity.vo.DeviceRegisterVO
import com.elmevik.entity.vo.DeviceVO
import com.elmevik.entity.vo.EZIpcAddVO
import com.elmevik.entity.vo.EZTokenVO
import com.elmevik.entity.vo.RecordsVO
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query

/**
 * Paths carry no leading slash, so Retrofit resolves them below the base URL's path instead of
 * replacing it. Query arguments travel in the URL; delete sends deviceId and phoneModel that way
 * rather than in a body, and the space endpoints take spaceId likewise. Body arguments are
 * serialized by the Gson converter registered on the client, while getEZToken posts with no body
 * at all. Both space listings return a plain List<DeviceVO>, whereas getList returns DeviceVO
 * items inside RecordsVO.
 */
interface DeviceApi {

    /**
     * 获取已配置的设备列表
     */
    @POST("device/v1/device/list")
    suspend fun getList(@Body body: DeviceGetListAO): RO<RecordsVO<DeviceVO>>

    /**
     * 删除设备（解绑）
     */
    @DELETE("device/v1/unbind-all")
    suspend fun delete(
        @Query("deviceId") deviceId: String,
        @Query("phoneModel") phoneModel: String
    ): RO<Any>

    /**
     * 注册设备
     */
    @POST("device/v1/gateway/register")
    suspend fun register(@Body body: DeviceRegisterAO): RO<DeviceRegisterVO>

    /**
     * 设置子设备发现
     */
    @POST("device/v1/device/network")
    suspend fun subDiscovery(@Body body: SubDiscoveryAO): RO<Any>

    /**
     * 查询子设备发现
     */
    @POST("device/v1/device/network/result/new")
    suspend fun subDiscoveryResult(@Body body: SubDiscoveryResultAO): RO<List<SubDiscoveryResultVO>>

    /**
     * 确认子设备发现
     */
    @POST("device/v1/device/confirm/list/new")
    suspend fun subDiscoverConfirm(@Body body: SubDiscoverConfirmAO): RO<Any>

    /**
     * 重置设备名称
     */
    @PUT("device/v1/device-name")
    suspend fun rename(@Body body: DeviceRenameAO): RO<Any>

    /**
     * 获取空间设备列表
     */
    @GET("space/v1/space/device/list")
    suspend fun getListBySpaceId(@Query("spaceId") spaceId: String): RO<List<DeviceVO>>

    /**
     * 获取空间网关列表
     */
    @GET("space/v1/space/gateway/list")
    suspend fun getGatewayListBySpaceId(@Query("spaceId") spaceId: String): RO<List<DeviceVO>>

    /**
     * 获取房间列表
     */
    @GET("space/v1/room/list")
    suspend fun getRoomList(@Query("spaceId") spaceId: String): RO<List<RoomVO>>

    /**
     * 设备关联房间
     */
    @PUT("space/v1/room/device")
    suspend fun setDeviceRoom(@Body body: DeviceRoomAO): RO<Any>

    /**
     * 获取对接萤石token
     */
    @POST("device/ipc/accessToken")
    suspend fun getEZToken(): RO<EZTokenVO>

    /**
     * 通知后台添加萤石设备
     */
    @POST("device/ipc/add")
    suspend fun addEzIpc(@Body body: EZIpcAddAO): RO<EZIpcAddVO>

    /**
     * 清空设备uuid
     */
    @POST("device/v1/update-device-uuid-null")
    suspend fun updateDeviceUuidNull(@Body body: UpdateDeviceUuidNullAO): RO<Any>

    /**
     * 根据空间id获取ap配置token
     */
    @GET("device/v1/get/ap/token")
    suspend fun getApToken(@Query("spaceId") spaceId: String): RO<ApTokenVO>

    /**
     * 查询AP设备注册结果
     */
    @POST("device/v1/ap/register/result")
    suspend fun getApRegisterResult(@Body body: ApResultAO): RO<ApResultVO>
}
