package com.elmevik.smarthome.auth

import com.elmevik.app.core.entity.RO

/**
 * The response may be null, so callers must handle a missing result.
 */
interface AuthApi {
    suspend fun requestAuth(): RO<AuthEvent>
}
