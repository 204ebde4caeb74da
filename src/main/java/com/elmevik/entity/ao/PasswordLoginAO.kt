package com.elmevik.entity.ao

import android.os.Build
import com.google.gson.annotations.SerializedName

/**
 * 密码登录请求实体
 */
data class PasswordLoginAO(
        @SerializedName("phone") val phone: String,
        @SerializedName("password") val password: String,
        @SerializedName("phoneModel") val phoneModel: String = Build.MODEL,
        @SerializedName("phoneBrand") val phoneBrand: String = Build.BRAND
)
