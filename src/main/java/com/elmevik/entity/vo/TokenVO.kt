package com.elmevik.entity.vo

import com.google.gson.annotations.SerializedName

/**
 * The token the auth endpoints answer (OAuth2 style keys).
 */
data class TokenVO(
    @SerializedName("access_token")
    val accessToken: String,
    @SerializedName("refresh_token")
    val refreshToken: String,
    @SerializedName("user_id")
    var userId: String? = null,
    @SerializedName("username")
    var userName: String? = null,
    @SerializedName("user_info")
    var userInfo: UserInfo? = null
)

/**
 * The user's id: from user_info when the token carries it, else user_id, else "".
 */
fun TokenVO.getUserId(): String = userInfo?.userId ?: userId ?: ""
