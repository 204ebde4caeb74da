package com.elmevik.activator

import com.elmevik.activator.entity.EZProbeInfo
import com.elmevik.app.core.app.appHolder
import com.elmevik.app.core.entity.RO
import com.videogo.openapi.EZOpenSDK
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * EZVIZ cameras: sign in to the EZVIZ cloud, probe a camera, set its Wi-Fi over its hotspot.
 * Results carry the SDK's error code as RO.code (0 = success).
 */
@Singleton
class EZActivator @Inject constructor() {

    // The SDK is started here on first use, as no other part of the app process calls initLib.
    private val sdk: EZOpenSDK
        get() = EZOpenSDK.getInstance() ?: EZOpenSDK.initLib(appHolder, EZ_APP_KEY).let { EZOpenSDK.getInstance() }

    fun login(token: String) {
        sdk.setAccessToken(token)
    }

    suspend fun probeDeviceInfo(sn: String, model: String): RO<EZProbeInfo> =
        withContext(Dispatchers.IO) {
            val result = sdk.probeDeviceInfo(sn, model)
            RO(result.errorCode, data = result.apPrefix?.let { EZProbeInfo(sn, model, model, it) })
        }

    suspend fun addAPDevice(
        ssid: String,
        password: String,
        sn: String,
        code: String,
        apPrefix: String
    ): RO<*> = withContext(Dispatchers.IO) {
        suspendCancellableCoroutine { continuation ->
            sdk.startAPConfigWifi(ssid, password, sn, code, object : EZOpenSDK.APConfigCallback {
                override fun onSuccess() {
                    continuation.resume(RO.success<Any>())
                }

                override fun onError(code: Int, description: String) {
                    continuation.resume(RO.failure<Any>(code, description))
                }
            })
        }
    }
}

/** A placeholder, like the RTC SDK's YOUR_TX_APP_KEY: the real key is issued with the EZVIZ account. */
private const val EZ_APP_KEY = "YOUR_EZ_APP_KEY"
