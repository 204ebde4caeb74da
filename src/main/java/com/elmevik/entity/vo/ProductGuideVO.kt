package com.elmevik.entity.vo

import com.google.gson.annotations.SerializedName

/**
 * 产品使用说明
 */
data class ProductGuideVO (
    @SerializedName("stepNum")
    var stepNum: String? = null,

    @SerializedName("titleName")
    var titleName: String? = null,

    @SerializedName("enDescribe")
    var enDescribe: String? = null,

    @SerializedName("cnDescribe")
    var cnDescribe: String,

    @SerializedName("pictureUrl")
    var pictureUrl: String
)
