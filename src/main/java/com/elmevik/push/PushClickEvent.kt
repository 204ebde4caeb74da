package com.elmevik.push

/**
 * A push message the user acted on; payload is its JSON text.
 */
data class PushClickEvent(val payload: String)
