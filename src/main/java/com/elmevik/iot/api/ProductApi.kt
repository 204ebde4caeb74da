/*
 * Retrofit declaration of product catalogue endpoints: device categories, network guides per
 * category or per product, and a product's configuration, each returned inside an RO wrapper.
 */
package com.elmevik.iot.api

import com.elmevik.app.core.entity.RO
import com.elmevik.entity.vo.CategoryList
import com.elmevik.entity.vo.ProductGuideVO
import com.elmevik.entity.vo.ProductVO
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * getCategoryGuide puts type into the path, defaulting to "wireless"; getProductGuide sends it as
 * a query parameter, which Retrofit leaves out when it is null.
 */
interface ProductApi {

    /**
     * 获取设备分类
     */
    @GET("device/v1/device/categories")
    suspend fun getCategories(): RO<CategoryList>

    /**
     * 获取分类产品指南
     */
    @GET("device/v1/category/guide/network/{categoryCode}/{type}")
    suspend fun getCategoryGuide(
        @Path("categoryCode") categoryCode: String,
        @Path("type") type: String = "wireless"
    ): RO<ProductGuideVO>

    /**
     * 获取指定产品配置
     */
    @GET("device/v1/app/product/info")
    suspend fun getProduct(@Query("productId") productId: String): RO<ProductVO>

    /**
     * 获取指定产品指南
     */
    @GET("device/v1/app/product/guide/network")
    suspend fun getProductGuide(
        @Query("productId") productId: String,
        @Query("type") type: String? = null
    ): RO<ProductGuideVO>
}
