/*
 * Event carrying a result code and an optional device ID list; companion factories build success,
 * cancel or search events, and the is-properties compare code against those constants.
 */
package com.elmevik.entity.event

/**
 * 设备添加事件
 *
 * @param code 返回码
 * @param data 设备ID列表
 */
class DeviceAddEvent(
    val code: Int,
    val data: List<String>? = null,
) {

    val isSuccess get() = code == SUCCESS
    val isCancel get() = code == CANCEL
    val isSearch get() = code == SEARCH

    companion object {
        const val SUCCESS = 0
        const val CANCEL = 1
        const val SEARCH = 2

        /**
         * Wraps the single ID in a one-element list, the same shape as the list overload.
         */
        fun success(deviceId: String) = DeviceAddEvent(SUCCESS, listOf(deviceId))

        fun success(deviceIds: List<String>) = DeviceAddEvent(SUCCESS, deviceIds)

        fun cancel() = DeviceAddEvent(CANCEL)

        fun search() = DeviceAddEvent(SEARCH)
    }
}
