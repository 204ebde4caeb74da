/*
 * Wraps the WeChat SDK as a singleton AuthApi. requestAuth sends a SendAuth request, then suspends
 * on respFlow until the SDK delivers a SendAuth.Resp through handleIntent and the handler, and
 * maps it to a success carrying the code or to a failure. Construction registers the app id and a
 * broadcast receiver that registers it again on refresh.
 */
package com.elmevik.smarthome.wxapi

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import com.elmevik.app.core.entity.RO
import com.elmevik.smarthome.auth.AuthApi
import com.elmevik.smarthome.auth.AuthEvent
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import org.slf4j.Logger

@Singleton
class WXApi @Inject constructor(
    @ApplicationContext private val context: Context,
    private val logger: Logger,
) : AuthApi {
    private val appId = "YOUR_WECHAT_APP_ID"

    /**
     * Built on first use, which is the registerApp call in init, using the application context.
     */
    private val wxApi: IWXAPI by lazy {
        WXAPIFactory.createWXAPI(context, appId)
    }

    /**
     * Lazy, so the object is first built on a handleIntent call, when respFlow is already
     * initialized; requests that WeChat sends to the app are ignored in onReq.
     */
    private val handler: IWXAPIEventHandler by lazy {
        object : IWXAPIEventHandler {
            override fun onReq(req: BaseReq) {
            }

            override fun onResp(resp: BaseResp) {
                logger.debug("[WX] onResp: ${resp.errCode}")
                // tryEmit never suspends here: with one extra slot and DROP_OLDEST it always
                // succeeds, and when nothing is collecting, replay 0 means the response is
                // discarded.
                respFlow.tryEmit(resp)
            }
        }
    }

    /**
     * Carries SDK responses from handleIntent to a pending requestAuth; a value reaches only
     * collectors active when it is emitted.
     */
    private val respFlow = MutableSharedFlow<BaseResp>(
        replay = 0,
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    init {
        wxApi.registerApp(appId)
        // 微信发出刷新广播时重新注册应用
        registerToWX()
    }

    /**
     * Passes an intent received by WXEntryActivity to the SDK, which parses it and calls onResp or
     * onReq on the handler.
     */
    fun handleIntent(intent: Intent) {
        wxApi.handleIntent(intent, handler)
    }

    /**
     * Returns a failure at once if sendReq reports false; otherwise suspends until the next
     * SendAuth.Resp arrives, skips other response types, and stops collecting after the first
     * match.
     */
    override suspend fun requestAuth(): RO<AuthEvent> {
        SendAuth.Req().apply {
            scope = "snsapi_userinfo"
            state = "wechat_auth"
        }.also { req ->
            val sendReq = wxApi.sendReq(req)
            logger.debug("[WX] ${req.state}: send $sendReq")
            // Not sent (no WeChat, or refused): no response will come.
            if (!sendReq) return RO.failure()
        }
        return respFlow
            .filterIsInstance<SendAuth.Resp>()
            .onEach { resp ->
                logger.debug("[WX] ${resp.state}: code=${resp.code}, url=${resp.url}")
            }
            .map { resp ->
                // 返回授权 code
                if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                    RO.success(
                        AuthEvent(
                            type = "WX",
                            appId = appId,
                            code = resp.code
                        )
                    )
                } else {
                    // Any errCode other than ERR_OK becomes a failure carrying the SDK's code and
                    // message.
                    RO.failure(resp.errCode, resp.errStr)
                }
            }
            .first()
    }

    private fun registerToWX() {
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // Registers appId again each time the refresh broadcast arrives, after the
                // registration in init.
                wxApi.registerApp(appId)
            }
        }
        val intentFilter = IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP")
        // From API 33 (TIRAMISU) a receiver for a non-system broadcast must declare an export
        // flag; RECEIVER_EXPORTED lets a broadcast from another app reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, intentFilter, Context.RECEIVER_EXPORTED)
        } else {
            context.registerReceiver(receiver, intentFilter)
        }
    }
}
