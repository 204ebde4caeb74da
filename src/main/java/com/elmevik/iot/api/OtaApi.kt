/*
 * Retrofit declaration of one endpoint that posts an OtaGetLatestAO and returns the latest app
 * version configuration in an RO wrapper.
 */
package com.elmevik.iot.api

import com.elmevik.app.core.entity.RO
import com.elmevik.entity.ao.OtaGetLatestAO
import com.elmevik.entity.vo.OtaGetLatestVO
import retrofit2.http.Body
import retrofit2.http.POST

interface OtaApi {

    /**
     * 远程获取app升级配置
     */
    @POST("ota/v1/app/version/info/get-app-latest-version")
    suspend fun getLatest(@Body otaGetLatestAO: OtaGetLatestAO): RO<OtaGetLatestVO>
}
