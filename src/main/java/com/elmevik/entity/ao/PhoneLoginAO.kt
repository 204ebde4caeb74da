package com.elmevik.entity.ao

import android.os.Build
import com.google.gson.annotations.SerializedName

/**
 * 验证码登录请求实体
 */
data class PhoneLoginAO(
        @SerializedName("phone") val phone: String,
        @SerializedName("code") val code: String,
        @SerializedName("phoneModel") val phoneModel: String = Build.MODEL,
        @SerializedName("phoneBrand") val phoneBrand: String = Build.BRAND
)
