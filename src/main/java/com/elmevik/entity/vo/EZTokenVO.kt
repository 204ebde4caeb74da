/*
 * Holds an access token and its expiry; Gson keys match the property names.
 */
package com.elmevik.entity.vo

data class EZTokenVO(
    val accessToken: String,
    val expireTime: Long
)
