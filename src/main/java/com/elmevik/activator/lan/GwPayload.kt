/*
 * Models one JSON gateway message mapped by Gson: command name, error code, and unparsed data
 * element.
 */
package com.elmevik.activator.lan

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

data class GwPayload(
    @SerializedName("cmd")
    val cmd: String,

    @SerializedName("errcode")
    val code: Int,

    @SerializedName("data")
    val data: JsonElement,
)
