/*
 * Wraps the product and device web APIs behind DeviceRepository, mostly passing requests straight
 * through and returning their RO results. The category guide turns relative picture paths into
 * full URLs using the IoT host. Sub-device discovery is a Flow that starts discovery on a gateway,
 * then polls for results until a deadline. AP registration polls until it reports success, and the
 * EZ token comes from the local data store before falling back to the API. One counter, shared
 * across all discovery flows, makes sure discovery is switched off only when the last collector
 * finishes.
 */
package com.elmevik.iot.repository

import android.os.Build
import com.elmevik.app.core.entity.RO
import com.elmevik.entity.ao.ApResultAO
import com.elmevik.entity.ao.ApResultVO
import com.elmevik.entity.ao.ApTokenVO
import com.elmevik.entity.ao.DeviceConfirmAO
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
import com.elmevik.entity.constant.NetworkMode
import com.elmevik.entity.vo.CategoryVO
import com.elmevik.entity.vo.DeviceRegisterVO
import com.elmevik.entity.vo.DeviceVO
import com.elmevik.entity.vo.EZIpcAddVO
import com.elmevik.entity.vo.ProductGuideVO
import com.elmevik.iot.IotContext
import com.elmevik.iot.api.DeviceApi
import com.elmevik.iot.api.ProductApi
import java.util.concurrent.atomic.AtomicInteger
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.onCompletion

@Singleton
class DeviceRepositoryImpl @Inject constructor(
    private val productApi: ProductApi,
    internal val deviceApi: DeviceApi,
    private val iotContext: IotContext,
    private val iotDataStore: IotDataStore
) : DeviceRepository {

    /**
     * Number of subDiscovery flows being collected right now. Each collection adds one when it
     * starts and takes one away in onCompletion.
     */
    private val count = AtomicInteger(0)

    override suspend fun getCategoryTree(): RO<List<CategoryVO>> {
        val result = productApi.getCategories()
        return RO(result.code, result.msg, result.data?.categories)
    }

    override suspend fun getCategoryGuide(productId: String, type: String?): RO<ProductGuideVO> {
        // A null or unrecognised type falls into the else branch, so anything that is not the
        // wired value is requested as "wireless".
        val networkMode = when (type) {
            NetworkMode.WIRED.value -> "wired"
            NetworkMode.WIFI.value -> "wireless"
            else -> "wireless"
        }

        val result = productApi.getCategoryGuide(productId, networkMode)

        if (result.isSuccess) {
            val pictureUrl = result.data?.pictureUrl
            if (null != result.data && null != pictureUrl) {
                // Only paths that do not already start with "http" get the host prefix. A leading
                // "/" is dropped first, so "/img/a.png" becomes host + "img/a.png", and
                // "img/a.png" is prefixed unchanged.
                if (!pictureUrl.startsWith("http")) {
                    if (null != result.data) {
                        if (result.data!!.pictureUrl.startsWith("/")) {
                            result.data!!.pictureUrl =
                                iotContext.host + result.data!!.pictureUrl.substring(1)
                        } else {
                            result.data!!.pictureUrl = iotContext.host + result.data!!.pictureUrl
                        }
                    }
                }
            }
        }

        return result
    }

    override suspend fun register(deviceRegisterAO: DeviceRegisterAO): RO<DeviceRegisterVO> {
        return deviceApi.register(deviceRegisterAO)
    }

    override suspend fun updateDeviceUuidNull(deviceUuid: String, deviceId: String): RO<Any> {
        return deviceApi.updateDeviceUuidNull(UpdateDeviceUuidNullAO(deviceUuid, deviceId))
    }

    override suspend fun delete(deviceId: String): RO<Any> {
        // The phone's model name from Build.MODEL is sent along with the device id.
        return deviceApi.delete(deviceId, Build.MODEL)
    }

    override suspend fun rename(deviceId: String, deviceName: String): RO<Any> {
        return deviceApi.rename(DeviceRenameAO(deviceId, deviceName))
    }

    override suspend fun getGatewayListBySpaceId(spaceId: String): RO<List<DeviceVO>> {
        return deviceApi.getGatewayListBySpaceId(spaceId)
    }

    /**
     *  子设备配网
     *
     *  @param gatewayId 网关Id
     *  @param subProductId 子设备产品Id
     *  @param timeout 时长,单位为秒
     */
    override fun subDiscovery(
        gatewayId: String,
        subProductId: String?,
        timeout: Int
    ): Flow<RO<List<SubDiscoveryResultVO>>> {

        return flow<RO<List<SubDiscoveryResultVO>>> {
            count.getAndIncrement()

            // The timeout is in seconds and is turned into an absolute deadline in milliseconds,
            // so a timeout of 60 gives now + 60000.
            val endTime = System.currentTimeMillis() + (timeout * 1_000)

            var isQuerying = false

            // A do-while loop, so at least one start request is made even when the timeout is
            // zero. If the start request fails, isQuerying stays false and the next pass sends it
            // again.
            do {
                if (!isQuerying) {
                    // 发起配网请求
                    val subDiscoveryResult =
                        deviceApi.subDiscovery(
                            SubDiscoveryAO(gatewayId, subProductId, true, timeout)
                        )
                    isQuerying = subDiscoveryResult.isSuccess
                    // Emits only the start request's code and message with null data, so
                    // collectors must expect a null list in these items.
                    emit(
                        RO(
                            subDiscoveryResult.code, subDiscoveryResult.msg, null
                        )
                    )

                    // Waits three seconds after a start attempt before the first result poll.
                    // After that, results are polled once a second.
                    delay(3_000)
                }

                // 开启配网
                if (isQuerying) {
                    // 发起结果请求
                    val discoveryResult =
                        deviceApi.subDiscoveryResult(SubDiscoveryResultAO(gatewayId, subProductId))
                    emit(discoveryResult)
                    delay(1_000)
                }
            } while (currentCoroutineContext().isActive && System.currentTimeMillis() < endTime)
        }.onCompletion {
            // onCompletion runs on normal end, on cancellation and on error. The stop request
            // (false, no timeout) goes out only when the counter drops to zero, on a fresh IO
            // scope, so it is not cancelled along with the collector.
            if (count.decrementAndGet() == 0) {
                CoroutineScope(Dispatchers.IO).launch {
                    deviceApi.subDiscovery(SubDiscoveryAO(gatewayId, subProductId, false, null))
                }
            }
        }
    }

    override suspend fun subDiscoveryConfirm(
        gatewayId: String,
        subDeviceList: List<DeviceConfirmAO>
    ): RO<Any> {
        return deviceApi.subDiscoverConfirm(
            SubDiscoverConfirmAO(gatewayId, subDeviceList)
        )
    }

    override suspend fun getApToken(spaceId: String): RO<ApTokenVO> {
        return deviceApi.getApToken(spaceId)
    }

    override suspend fun getApRegisterResult(token: String): RO<ApResultVO> {
        // The token is sent with a "Bearer " prefix inside the request body.
        val ao = ApResultAO("Bearer $token")
        var ro = deviceApi.getApRegisterResult(ao)

        // Keeps polling every two seconds until both the call and the inner result report success.
        // There is no time limit: the loop ends only on success or when the coroutine is no longer
        // active.
        while (!ro.isSuccess || ro.data?.isSuccess != true) {
            delay(2.toDuration(DurationUnit.SECONDS))
            if (!currentCoroutineContext().isActive) break
            ro = deviceApi.getApRegisterResult(ao)
        }

        // If the loop was left without success, a fixed failure message is returned in place of
        // the last response.
        return if (ro.isSuccess && ro.data?.isSuccess == true) {
            ro
        } else RO.failure(msg = "AP配网失败")
    }

    override suspend fun getRoomList(spaceId: String): RO<List<RoomVO>> {
        return deviceApi.getRoomList(spaceId)
    }

    override suspend fun setDeviceRoom(body: DeviceRoomAO): RO<Any> {
        return deviceApi.setDeviceRoom(body)
    }

    override suspend fun getEZToken(): RO<String> {
        val localToken = iotDataStore.getEZToken()

        // A stored token is returned without any network call. Only its presence is checked here.
        if (null != localToken) {
            return RO.success(localToken.accessToken)
        }

        val response = deviceApi.getEZToken()

        if (!response.isSuccess) {
            return RO.failure(response.code, response.msg)
        }

        // The token is stored only when the response has data. Success is still returned, possibly
        // with a null access token, when data is missing.
        response.data?.also {
            iotDataStore.saveEZToken(it)
        }

        return RO.success(response.data?.accessToken)
    }

    override suspend fun addEZIpc(ao: EZIpcAddAO): RO<EZIpcAddVO> {
        return deviceApi.addEzIpc(ao)
    }

}
