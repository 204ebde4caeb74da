/*
 * Immutable pair of a device UUID string and a device ID string.
 */
package com.elmevik.entity.ao

data class UpdateDeviceUuidNullAO(
    val deviceUuid: String,
    val deviceId: String
)
