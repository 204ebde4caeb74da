/*
 * Gson-mapped user profile record; most properties share their JSON key, but "username" fills
 * userName and "wxOpenid" fills wxOpenId, so renaming those properties leaves the wire format
 * intact.
 */
package com.elmevik.entity.vo

import com.google.gson.annotations.SerializedName

data class UserInfo(
    @SerializedName("userId")
    var userId: String,

    @SerializedName("username")
    var userName: String,

    @SerializedName("password")
    var password: String,

    @SerializedName("phone")
    var phone: String,

    @SerializedName("avatar")
    var avatar: String,

    @SerializedName("nickname")
    var nickname: String,

    @SerializedName("name")
    var name: String,

    @SerializedName("email")
    var email: String,

    @SerializedName("wxOpenid")
    var wxOpenId: String
)
