/*
 * Bundles an integer network status, an IP address string and raw bytes.
 */
package com.elmevik.activator.entity

data class NetworkStatusVO(
    val status: Int,
    val ipAddress: String,
    val rawData: ByteArray
)
