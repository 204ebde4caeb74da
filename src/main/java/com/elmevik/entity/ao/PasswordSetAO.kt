package com.elmevik.entity.ao

import com.google.gson.annotations.SerializedName

/**
 * 密码设置请求实体
 */
data class PasswordSetAO(
        @SerializedName("phone") val phone: String,
        @SerializedName("password") val password: String,
        @SerializedName("code") val code: String? = null
)
