/*
 * Gson-mapped result that carries a token, a numeric result code and a device id.
 */
package com.elmevik.entity.ao

import com.google.gson.annotations.SerializedName

data class ApResultVO(

    /**
     * token
     */
    @SerializedName("token")
    val token: String,

    /**
     * result
     */
    @SerializedName("result")
    val result: Int,

    /**
     * deviceId
     */
    @SerializedName("deviceId")
    val deviceId: String
) {
    /**
     * Only a result of exactly 1 counts as success, and every other code gives false.
     */
    val isSuccess: Boolean
        get() = result == 1
}
