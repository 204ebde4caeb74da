/*
 * Gson-serialized request body pairing a push client ID with an operating system code.
 */
package com.elmevik.entity.ao

import com.google.gson.annotations.SerializedName

/**
 * When the caller omits os, it is sent as 0.
 */
data class PushAO(
                            /** 个推客户端的ID */
        @SerializedName("geTuiClientId") var gtClientId: String,
        @SerializedName("operatingSystem") var os: Int = 0,
)
