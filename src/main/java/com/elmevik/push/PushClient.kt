/*
 * Holds the igexin PushManager as an app-wide singleton. Construction subscribes to the default
 * EventBus and pre-initializes the SDK. initialize then stores a registration callback and starts
 * the SDK. When a PushTokenEvent arrives, the stored callback runs with the client id on an IO
 * coroutine.
 */
package com.elmevik.push

import android.content.Context
import com.igexin.sdk.PushManager
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.slf4j.Logger

@Singleton
class PushClient @Inject constructor(
    @ApplicationContext private val context: Context,
    private val logger: Logger,
) {
    private val pushManager by lazy { PushManager.getInstance() }

    /**
     * Defaults to a no-op, so a token event that arrives before initialize is dropped rather than
     * registered.
     */
    private var registerPush: suspend (token: String) -> Unit = { }

    init {
        EventBus.getDefault().register(this)
        pushManager.preInit(context.applicationContext)
    }

    fun initialize(registerPush: suspend (token: String) -> Unit) {
        logger.debug("[PUSH/GT] initialize")
        this.registerPush = registerPush
        pushManager.initialize(context.applicationContext)
    }

    @Subscribe
    fun onPushTokenEvent(event: PushTokenEvent) {
        // EventBus calls this on the posting thread, so the suspend callback is launched on IO in
        // a scope tied to no lifecycle.
        CoroutineScope(Dispatchers.IO).launch { registerPush(event.token) }
    }
}
