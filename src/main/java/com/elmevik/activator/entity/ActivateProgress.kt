/*
 * Models activation progress as a closed set of states, so a when over it can be exhaustive; only
 * Found and Failure carry data.
 */
package com.elmevik.activator.entity

sealed class ActivateProgress {
    object Searching : ActivateProgress()
    data class Found(val mac: String): ActivateProgress()
    object Connecting : ActivateProgress()
    object Connected : ActivateProgress()
    object SetWifi : ActivateProgress()
    object Register : ActivateProgress()
    object SetMqtt : ActivateProgress()
    object Success : ActivateProgress()
    data class Failure(
        val code: Int,
        val msg: String? = null,
        val data: Any? = null
    ) : ActivateProgress()
}
