/*
 * The states an activation run reports. Object steps carry no data, Found and Success carry the
 * device mac, and Failure carries a code with an optional message.
 */
package com.elmevik.uniapp.plugins.ble

sealed class ActivateProgress {

    object Searching : ActivateProgress()

    object Connecting : ActivateProgress()

    data class Found(val mac: String) : ActivateProgress()

    object Connected : ActivateProgress()

    data class Success(val mac: String, val name: String): ActivateProgress()

    object SetWifi : ActivateProgress()

    object SetMqtt : ActivateProgress()

    object Register : ActivateProgress()

    data class Failure(val code: Int, val msg: String? = null) : ActivateProgress()
}
