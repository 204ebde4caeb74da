/*
 * Declares the device calls the app can make: sub-device discovery and confirmation under a
 * gateway, registration, renaming, room assignment, category and guide lookups, camera addition
 * and deletion. Each result is wrapped in RO. Every call is a suspend function except discovery,
 * which returns a Flow that callers must collect.
 */
package com.elmevik.iot.repository

import com.elmevik.app.core.entity.RO
import com.elmevik.entity.ao.ApResultVO
import com.elmevik.entity.ao.ApTokenVO
import com.elmevik.entity.ao.DeviceConfirmAO
import com.elmevik.entity.ao.DeviceRegisterAO
import com.elmevik.entity.ao.DeviceRoomAO
import com.elmevik.entity.ao.EZIpcAddAO
import com.elmevik.entity.ao.RoomVO
import com.elmevik.entity.ao.SubDiscoveryResultVO
import com.elmevik.entity.vo.CategoryVO
import com.elmevik.entity.vo.DeviceRegisterVO
import com.elmevik.entity.vo.DeviceVO
import com.elmevik.entity.vo.EZIpcAddVO
import com.elmevik.entity.vo.ProductGuideVO
import kotlinx.coroutines.flow.Flow

interface DeviceRepository {

    /**
     * Returns a Flow instead of suspending, so nothing happens until it is collected. subProductId
     * defaults to null and timeout defaults to 90.
     */
    fun subDiscovery(gatewayId: String, subProductId: String? = null, timeout: Int = 90): Flow<RO<List<SubDiscoveryResultVO>>>

    /**
     * Takes the same gatewayId used for discovery together with the chosen sub-devices. The RO
     * carries no typed payload.
     */
    suspend fun subDiscoveryConfirm(gatewayId: String, subDeviceList: List<DeviceConfirmAO>): RO<Any>

    suspend fun rename(deviceId: String, deviceName: String): RO<Any>

    /**
     * The room and device are carried together in one DeviceRoomAO body rather than as separate
     * parameters.
     */
    suspend fun setDeviceRoom(body: DeviceRoomAO): RO<Any>

    /**
     * 获取iot用户token
     */
    suspend fun getApToken(spaceId: String): RO<ApTokenVO>

    /**
     * 获取配网结果
     */
    suspend fun getApRegisterResult(token: String): RO<ApResultVO>

    /**
     * Sends the registration AO and returns the resulting DeviceRegisterVO wrapped in RO.
     */
    suspend fun register(deviceRegisterAO: DeviceRegisterAO): RO<DeviceRegisterVO>

    /**
     * 获取品类树
     */
    suspend fun getCategoryTree(): RO<List<CategoryVO>>

    /**
     * 获取品类引导页
     */
    suspend fun getCategoryGuide(productId: String, type: String? = null): RO<ProductGuideVO>

    /**
     * 获取空间下网关列表
     */
    suspend fun getGatewayListBySpaceId(spaceId: String): RO<List<DeviceVO>>

    /**
     * 修改设备uuid=null
     */
    suspend fun updateDeviceUuidNull(deviceUuid: String, deviceId: String): RO<Any>

    /**
     * 获取ezviz Token
     */
    suspend fun getEZToken(): RO<String>

    /**
     * 添加ezviz ipc
     */
    suspend fun addEZIpc(ao: EZIpcAddAO): RO<EZIpcAddVO>

    /**
     * 删除设备
     */
    suspend fun delete(deviceId: String): RO<Any>

    /**
     * 获取space下房间
     */
    suspend fun getRoomList(spaceId: String): RO<List<RoomVO>>
}
