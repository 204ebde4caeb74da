/*
 * Gson maps a category object here, renaming category to name and secondClassification to
 * children; only icon may be null.
 */
package com.elmevik.entity.vo

import com.google.gson.annotations.SerializedName

data class PrimaryCategoryVO(
        @SerializedName("category")
        val name: String,
        @SerializedName("icon")
        val icon: String?,
        @SerializedName("secondClassification")
        val children: MutableList<SecondCategoryVO>
)
