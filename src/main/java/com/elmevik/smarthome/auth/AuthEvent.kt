/*
 * Holds an authentication result as three string fields: type, appId, code.
 */
package com.elmevik.smarthome.auth

data class AuthEvent(
    val type: String,
    val appId: String,
    val code: String
)
