/*
 * Event carrying a push client id and its source, which defaults to "GT".
 */
package com.elmevik.push

data class PushTokenEvent(var token: String, var type: String = "GT")
