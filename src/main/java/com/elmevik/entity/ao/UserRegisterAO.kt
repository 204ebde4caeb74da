/*
 * Phone number and code, which Gson serializes under the keys phone and code.
 */
package com.elmevik.entity.ao

import com.google.gson.annotations.SerializedName

data class UserRegisterAO(
    @SerializedName("phone")
    val phone: String,
    @SerializedName("code")
    val code: String
)
