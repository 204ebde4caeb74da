/*
 * Holds the state of one activation run in a single injected instance, so every class that injects
 * it reads and writes the same fields.
 */
package com.elmevik.activator.entity

import com.elmevik.entity.ao.ApTokenVO
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ActivateContext @Inject constructor() {
    var homeId: String = ""
    var productId: String? = null
    var productName: String? = null
    var setNetworkMode: String? = null
    var apToken: ApTokenVO? = null
    var ssid: String = ""
    var key: String = ""
    var gatewayId: String? = null
    var timeout = 180
    var onlySetWifi = false
    var addProcess: List<String>? = null
    var categoryCode: String? = null
    var qrcode: QrCode? = null

    /**
     * Sets every field back to its declared starting value, including timeout 180 and onlySetWifi
     * false, so a new field must be reset here too.
     */
    fun clear() {
        homeId = ""
        productId = null
        productName = null
        setNetworkMode = null
        apToken = null
        ssid = ""
        key = ""
        gatewayId = null
        timeout = 180
        onlySetWifi = false
        addProcess = null
        categoryCode = null
        qrcode = null
    }

}
