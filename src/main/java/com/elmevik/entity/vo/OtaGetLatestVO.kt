/*
 * Holds one package's details as parsed by Gson from JSON, with each property filled from the key
 * named in its SerializedName annotation.
 */
package com.elmevik.entity.vo

import com.google.gson.annotations.SerializedName

/**
 * The JSON key appVersionInfoId fills pkid, and no property has a default value.
 */
data class OtaGetLatestVO (
    @SerializedName("appVersionInfoId")
    var pkid: String,

    @SerializedName("fileName")
    var fileName: String,

    @SerializedName("versionCode")
    var versionCode: String,

    @SerializedName("frequency")
    var frequency: Int,

    @SerializedName("type")
    var type: Int,

    @SerializedName("packageSize")
    var packageSize: Long,

    @SerializedName("md5")
    var md5: String,

    @SerializedName("url")
    var url: String,

    @SerializedName("description")
    var description: String
)
