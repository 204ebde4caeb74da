package com.elmevik.entity.ao

import com.google.gson.annotations.SerializedName

/**
 * Asks for the result of an AP registration; token is "Bearer <ap token>".
 */
data class ApResultAO(
    @SerializedName("token")
    val token: String
)
