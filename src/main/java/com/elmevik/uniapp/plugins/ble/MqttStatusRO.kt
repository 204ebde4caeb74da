/*
 * Pairs a status code with raw bytes, and compares and hashes the array by content, so copies
 * holding equal bytes are equal.
 */
package com.elmevik.uniapp.plugins.ble

data class MqttStatusRO(
    val status: Int,
    val rawData: ByteArray,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as MqttStatusRO

        if (status != other.status) return false
        if (!rawData.contentEquals(other.rawData)) return false

        return true
    }

    /**
     * Combines the status with the array's content hash using the usual 31 multiplier, matching
     * equals.
     */
    override fun hashCode(): Int {
        var result = status
        result = 31 * result + rawData.contentHashCode()
        return result
    }
}
