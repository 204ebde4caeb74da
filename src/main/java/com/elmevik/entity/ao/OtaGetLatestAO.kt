package com.elmevik.entity.ao

import com.elmevik.entity.constant.OtaType
import com.google.gson.annotations.SerializedName

/**
 * type: 1 = Android (OtaType).
 */
data class OtaGetLatestAO(
    @SerializedName("type")
    val type: Int = OtaType.ANDROID
)
