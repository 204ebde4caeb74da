/*
 * Connects the mini-program SDK to the rest of the app. onCreate registers with EventBus and
 * starts a coroutine that initializes AuMPSDK and then collects its eventFlow. Each SDK event is
 * dispatched by name to HomeUniBridge, SmartLifeUniBridge or the local open/close handlers, and
 * unknown names are ignored. EventBus subscriptions forward app events (navigation, device add,
 * push click, logout) to the same two bridges, which are built lazily on first use.
 */
package com.elmevik.uniapp.bridge

import android.content.Context

import com.elmevik.activator.EZActivator
import com.elmevik.app.core.provider.LoggerProvider
import com.elmevik.entity.event.DeviceAddEvent
import com.elmevik.entity.event.LogoutEvent
import com.elmevik.entity.event.NavIndexEvent
import com.elmevik.iot.repository.DeviceRepository
import com.elmevik.iot.repository.UserRepository
import com.elmevik.push.PushClickEvent
import com.elmevik.unisdk.AuMPEvent
import com.elmevik.unisdk.AuMPSDK
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser

import dagger.hilt.android.qualifiers.ApplicationContext

import java.util.concurrent.atomic.AtomicBoolean

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.slf4j.Logger

@Singleton
class UniBridgeService @Inject constructor(
    @ApplicationContext private val context: Context,
    private val userRepository: UserRepository,
    private val deviceRepository: DeviceRepository,
    private val ezActivator: EZActivator,
    private val gson: Gson,
    private val logger: Logger
) {
    private val scope = CoroutineScope(Dispatchers.Main)
    /**
     * Guards onCreate so EventBus registration and SDK setup happen once, since EventBus rejects
     * registering the same subscriber twice.
     */
    private val created = AtomicBoolean(false)

    /**
     * Built on first use, so no bridge exists until an event needs it.
     */
    private val homeUniBridge by lazy {
        HomeUniBridge(context, userRepository, deviceRepository, ezActivator, gson, logger)
    }

    private val smartLifeUniBridge by lazy {
        SmartLifeUniBridge(context, userRepository, gson, logger)
    }

    fun onCreate() {
        // compareAndSet lets only the first caller through, even across threads.
        if (created.compareAndSet(false, true)) {
            logger.debug("[UniBridgeService] onCreate")
            EventBus.getDefault().register(this)
            initBridge()
        }
    }

    private fun initBridge() {
        scope.launch {
            // Initialization runs before the collector starts, inside the same coroutine on the
            // main dispatcher.
            AuMPSDK.getInstance().initialize(context, LoggerProvider.provideLogger(), true)
            // Suspends for the life of the scope, handling SDK events one at a time in arrival
            // order.
            AuMPSDK.getInstance().eventFlow.collect { mpData ->
                when (mpData.name) {
                    AppEvent.TOKEN_GET -> homeUniBridge.getToken(mpData)
                    AppEvent.OPEN_UNIMP -> openUniMP(mpData)
                    AppEvent.CLOSE_UNIMP -> closeUniMP(mpData)
                    AppPages.DEVICE_ADD -> homeUniBridge.gotoAddDevice(mpData)
                    AppPages.LOGIN -> homeUniBridge.gotoLogin(mpData)
                    AppPages.SET_NETWORK -> homeUniBridge.gotoSetNetwork(mpData)
                    AppEvent.THIRDSDK_INIT -> homeUniBridge.initSdk(mpData)
                }
            }
        }
    }

    /**
     * Priority 10 delivers NavIndexEvent here before default-priority subscribers on the same
     * posting thread.
     */
    @Subscribe(priority = 10)
    fun onNavIndex(event: NavIndexEvent) {
        homeUniBridge.openIndex()
        // TRTC setup runs on the IO dispatcher after openIndex has been called on the posting
        // thread.
        scope.launch(Dispatchers.IO) {
            smartLifeUniBridge.initTrtc()
        }
    }

    @Subscribe
    fun onDeviceAdd(event: DeviceAddEvent) {
        homeUniBridge.onDeviceAdd(event)
    }

    @Subscribe
    fun onPushClick(event: PushClickEvent) {
        scope.launch {
            val json = gson.fromJson(event.payload, JsonObject::class.java)
            val content = json.get("content")
            // For example, content {"comeFrom":"community"} goes to openCall, while missing
            // content or content "x" falls through to the home bridge.
            if (content != null && content.isJsonObject) {
                // 智慧社区消息推送
                val comeFrom = content.asJsonObject.get("comeFrom")
                // A missing comeFrom gives null here, which sends the push to the home bridge.
                if (comeFrom?.asString == "community") {
                    smartLifeUniBridge.openCall(event)
                    return@launch
                }
            }
            // 非智慧社区推送
            homeUniBridge.onPushClick(event)
        }
    }

    @Subscribe
    fun onLogout(event: LogoutEvent) {
        smartLifeUniBridge.logout()
    }

    private fun openUniMP(mpData: AuMPEvent) {
        // data 中存放待跳转小程序的 id
        val uniAppId = mpData.data?.let { JsonParser.parseString(it) }?.let {
            // Data that is null or not a JSON object yields a null id, which matches no branch
            // below.
            it as? JsonObject
        }?.get("uniappId")?.asString
        // For example, {"uniappId":"communityHome"} opens the smart-life index.
        when (uniAppId) {
            "smartHome" -> {
                homeUniBridge.openIndex()
            }
            "communityHome" -> {
                smartLifeUniBridge.openIndex()
            }
            "communityVistor" -> {

            }
            "communityPro" -> {

            }
        }
        // The SDK callback is answered whichever id matched, including none.
        mpData.callback?.invoke(Unit)
    }

    private fun closeUniMP(mpData: AuMPEvent) {
        // Closes the mini-program named by the event's appId before switching tabs.
        AuMPSDK.getInstance().closeMP(mpData.appId)
        homeUniBridge.switchTab()
        mpData.callback?.invoke(Unit)
    }
}
