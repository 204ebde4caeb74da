package com.elmevik.entity.vo

import com.google.gson.annotations.SerializedName

/**
 * A product of the catalogue.
 */
data class ProductVO(
    @SerializedName("productId")
    val productId: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("categoryCode")
    val categoryCode: String?
)
