/*
 * Message envelope that defaults to its creation time and a mid taken from one atomic counter
 * shared by all instances.
 */
package com.elmevik.activator.entity

import java.util.concurrent.atomic.AtomicInteger

data class GwMessage<T>(
    val method: String,
    val params: T,
    val time: Long = System.currentTimeMillis(),
    val mid: Int = _mid.incrementAndGet(),
) {
    companion object {
        private val _mid = AtomicInteger(0)
    }
}
