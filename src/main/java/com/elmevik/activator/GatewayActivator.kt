/*
 * Declares the gateway pairing contract, bound to GatewayActivatorImpl by GatewayActivatorBinder;
 * setWifi and activate report steps as a Flow of ActivateProgress, and apSetup answers once with
 * an RO.
 */
package com.elmevik.activator

import com.elmevik.activator.entity.ActivateProgress
import com.elmevik.activator.entity.ApSetupInfo
import com.elmevik.activator.entity.MqttInfoAO
import com.elmevik.activator.entity.WifiInfoAO
import com.elmevik.app.core.entity.RO
import com.google.gson.JsonElement
import kotlinx.coroutines.flow.Flow

/**
 * Pairs gateways: Wi-Fi over BLE, activation on the LAN, and SoftAP set-up.
 */
interface GatewayActivator {

    fun setWifi(productId: String, wifiInfoAO: WifiInfoAO): Flow<ActivateProgress>

    /**
     * The caller supplies register, which maps the product id and a uuid to MQTT info.
     */
    fun activate(
        productId: String,
        mac: String?,
        register: suspend (productId: String, uuid: String) -> RO<MqttInfoAO>,
    ): Flow<ActivateProgress>

    suspend fun apSetup(apSetupInfo: ApSetupInfo): RO<JsonElement>
}
