/*
 * Holds a network status code, an IP address string and the raw bytes they came with, with
 * equality and hashing overridden so that two instances match when their byte contents match, not
 * only when they share one array.
 */
package com.elmevik.uniapp.plugins.ble

data class NetworkStatusRO(
    val status: Int,
    val ipAddress: String,
    val rawData: ByteArray,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as NetworkStatusRO

        if (status != other.status) return false
        if (ipAddress != other.ipAddress) return false
        if (!rawData.contentEquals(other.rawData)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = status
        result = 31 * result + ipAddress.hashCode()
        result = 31 * result + rawData.contentHashCode()
        return result
    }
}
