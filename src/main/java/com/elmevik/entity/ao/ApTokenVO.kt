/*
 * Gson-mapped token string paired with a url, and both are declared non-null.
 */
package com.elmevik.entity.ao

import com.google.gson.annotations.SerializedName

data class ApTokenVO(

    /**
     * token
     */
    @SerializedName("token")
    val token: String,

    /**
     * url
     */
    @SerializedName("url")
    val url: String,
)
