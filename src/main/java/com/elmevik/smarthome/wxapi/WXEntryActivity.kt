/*
 * Receives callback intents from the WeChat app and passes each one to the singleton WXApi, whose
 * handler resumes a suspended requestAuth.
 */
package com.elmevik.smarthome.wxapi

import androidx.activity.ComponentActivity
import android.content.Intent
import android.os.Bundle
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint(ComponentActivity::class)
class WXEntryActivity : Hilt_WXEntryActivity() {
    // Hilt 延迟注入
    @Inject lateinit var wxApi: WXApi

    // 将微信回调交给 WXApi 处理后立即关闭
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // wxApi is usable here because Hilt injects it during super.onCreate.
        wxApi.handleIntent(intent)
        finish()
    }

    /**
     * A callback delivered to an instance that is already running is handled the same way as in
     * onCreate.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        wxApi.handleIntent(intent)
        finish()
    }
}
