/*
 * Holds one category; Gson fills name from "standardCategory" and children from
 * "primaryClassification".
 */
package com.elmevik.entity.vo

import com.google.gson.annotations.SerializedName

data class CategoryVO(
    @SerializedName("standardCategory")
    val name: String,
    @SerializedName("primaryClassification")
    val children: List<PrimaryCategoryVO>
)
