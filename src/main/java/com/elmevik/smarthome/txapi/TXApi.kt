/*
 * Signs in with QQ through the Tencent SDK and turns its callback result into a suspend return
 * value. requestAuth starts a server-side login on the app's current activity, then suspends until
 * the shared listener emits one RO on respFlow. The hosting activity must pass its results to
 * onActivityResult, which hands them to that same listener. The listener turns success, error,
 * cancel and warning into RO values, and only success carries an AuthEvent.
 */
package com.elmevik.smarthome.txapi

import android.content.Context
import android.content.Intent

import com.elmevik.app.core.app.BaseApp
import com.elmevik.app.core.entity.RO
import com.elmevik.smarthome.auth.AuthApi
import com.elmevik.smarthome.auth.AuthEvent
import com.tencent.connect.common.Constants
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError

import dagger.hilt.android.qualifiers.ApplicationContext

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.first

import org.json.JSONObject
import org.slf4j.Logger

/**
 * 腾讯 api
 *
 */
@Singleton
class TXApi @Inject constructor(
    @ApplicationContext private val context: Context,
    private val logger: Logger,
) : AuthApi {
    private val appId = "YOUR_QQ_APP_ID"

    /**
     * Built on the first requestAuth call rather than at injection, since only that method uses
     * the instance.
     */
    private val tencent by lazy { Tencent.createInstance(appId, context) }

    /**
     * Shared by the login call and onActivityResult, so every outcome reaches the one flow that
     * requestAuth awaits.
     */
    private val uiListener = object : IUiListener {
        override fun onComplete(response: Any) {
            logger.debug("[QQ] onComplete: $response")
            // A response that is not a JSONObject emits nothing.
            if (response is JSONObject) {
                // The access token is sent as the event's code, and getString throws if the key is
                // absent.
                val code: String = response.getString("access_token")
                respFlow.tryEmit(
                    RO.success(
                        data = AuthEvent(
                            type = "QQ",
                            appId = appId,
                            code = code,
                        )
                    )
                )
            }
        }

        override fun onError(e: UiError) {
            logger.warn("[QQ] onError: $e")
            respFlow.tryEmit(
                RO.failure(
                    code = e.errorCode,
                    msg = e.errorMessage
                )
            )
        }

        override fun onCancel() {
            logger.warn("[QQ] onCancel")
            // Cancel is reported as a failure with no code or message.
            respFlow.tryEmit(RO.failure())
        }

        override fun onWarning(code: Int) {
            logger.warn("[QQ] onWarning: $code")
            respFlow.tryEmit(RO.failure(code))
        }
    }

    /**
     * One extra buffer slot with DROP_OLDEST lets tryEmit from SDK callbacks succeed without
     * suspending, keeping only the newest result.
     */
    private val respFlow = MutableSharedFlow<RO<AuthEvent>>(
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    override suspend fun requestAuth(): RO<AuthEvent> {
        logger.debug("[QQ] sendAuth")
        val app = context.applicationContext as BaseApp
        val activity = app.currentActivity
        logger.debug("[QQ] login: $activity")
        tencent.loginServerSide(activity, "all", uiListener)
        // Suspends until the next emitted result, success or failure, and returns it.
        return respFlow.first()
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Other request codes are ignored, so results from unrelated activities never reach the
        // listener.
        if (requestCode != Constants.REQUEST_LOGIN) return
        logger.debug("[QQ] login: onActivityResult")
        Tencent.onActivityResultData(requestCode, resultCode, data, uiListener)
    }
}
