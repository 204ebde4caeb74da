/*
 * Gson-mapped second-level category; toNode uses categoryCode, not value, as the node code, and
 * icon may be absent.
 */
package com.elmevik.entity.vo

import com.google.gson.annotations.SerializedName

data class SubCategoryVO(@SerializedName("value") var value: String,
                         @SerializedName("label") var label: String,
                         @SerializedName("categoryCode") var categoryCode: String,
                         @SerializedName("icon") var icon: String? = null,
)
