/*
 * Hosts the app's Compose navigation UI and turns launch intents, notification payloads and
 * EventBus events into shared routing and activation state. Each intent goes through handleIntent,
 * which fills the injected ActivateContext and sets RouterContext.route. New intents also reach
 * the NavController through an on-new-intent listener, which handles deep links. The activity
 * registers with EventBus after setContent and unregisters in onDestroy, so the subscriber methods
 * only fire between those two points. Permission requests arrive as events and are timed with
 * requestTime. They are answered by posting a PermissionResultEvent that carries the elapsed
 * milliseconds.
 */
package com.elmevik.smarthome

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.Modifier
import androidx.core.util.Consumer
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.lifecycleScope
import androidx.navigation.compose.rememberNavController
import com.elmevik.activator.entity.ActivateContext
import com.elmevik.entity.ao.PushAO
import com.elmevik.entity.constant.SetNetworkMode
import com.elmevik.entity.context.RouterContext
import com.elmevik.entity.event.DeviceAddEvent
import com.elmevik.entity.event.NavIndexEvent
import com.elmevik.entity.event.PermissionRequestEvent
import com.elmevik.entity.event.PermissionResultEvent
import com.elmevik.iot.repository.UserRepository
import com.elmevik.push.PushClickEvent
import com.elmevik.push.PushClient
import com.elmevik.smarthome.page.ota.OtaDialog
import com.elmevik.smarthome.router.AppNavHost
import com.elmevik.smarthome.theme.ElmevikTheme
import com.elmevik.smarthome.txapi.TXApi
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.slf4j.Logger

@AndroidEntryPoint(ComponentActivity::class)
class MainActivity : Hilt_MainActivity() {
    @Inject
    lateinit var userRepository: UserRepository
    @Inject
    lateinit var logger: Logger
    @Inject
    lateinit var activateContext: ActivateContext
    @Inject
    lateinit var routerContext: RouterContext
    @Inject
    lateinit var txApi: TXApi
    @Inject
    lateinit var pushClient: PushClient

    /**
     * 请求权限结果启动器
     */
    private val requestPermissionLauncher: ActivityResultLauncher<String> = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) {
        // 其实这里的Boolean参数没用，直接忽略
        EventBus.getDefault().post(PermissionResultEvent(System.currentTimeMillis() - requestTime))
    }

    /**
     * 请求时间，用于统计用户从申请权限到操作完弹窗的时长
     */
    private var requestTime: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        logger.debug("[$this] onCreate")
        // Runs before setContent, so RouterContext.route is already set when the content is first
        // composed.
        handleIntent(intent)
        setContent {
            ElmevikTheme {
                // A surface container using the 'background' color from the theme
                Surface(
                    modifier = Modifier
                        .fillMaxSize()
                        .navigationBarsPadding(),
                    color = MaterialTheme.colorScheme.background
                ) {
                    val navHostController = rememberNavController()
                    // Keyed on the controller, and the listener is removed on dispose, so a
                    // replaced controller never keeps receiving new intents.
                    DisposableEffect(navHostController) {
                        val listener = Consumer<Intent> { navHostController.handleDeepLink(it) }
                        addOnNewIntentListener(listener)
                        onDispose { removeOnNewIntentListener(listener) }
                    }
                    AppNavHost(navHostController)
                    OtaDialog(hiltViewModel())
                }
            }
        }
        EventBus.getDefault().register(this)

        // A payload on the launch intent is delivered 1000 ms late on lifecycleScope, so the
        // delivery is cancelled if the activity is destroyed first.
        intent.getStringExtra("payload")?.let { payload ->
            lifecycleScope.launch {
                delay(1000)
                onNotificationClicked(payload)
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleIntent(intent)
        // There is no delay here because the activity is already running when a new intent
        // arrives.
        intent.getStringExtra("payload")?.let(::onNotificationClicked)
    }

    override fun onDestroy() {
        super.onDestroy()
        logger.debug("[$this] onDestroy")
        EventBus.getDefault().unregister(this)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes every legacy activity result through to txApi after the framework has handled it.
        txApi.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * 处理启动Intent
     * @param intent 启动Intent
     */
    private fun handleIntent(intent: Intent) {
        // Both actions clear ActivateContext first, so values from an earlier flow do not carry
        // over. Any other action skips both branches and reaches the log call at the end.
        when (intent.action) {
            "mili.intent.action.DEVICE_ADD" -> {
                activateContext.clear()
                val homeId = intent.getStringExtra("mili.intent.extra.HOME_ID")
                homeId?.let { activateContext.homeId = it }
                val gatewayId = intent.getStringExtra("mili.intent.extra.GATEWAY_ID")
                // With a gateway ID this starts the sub-device flow with a timeout of 300. Without
                // one, the user picks a category instead.
                if (gatewayId != null) {
                    activateContext.gatewayId = gatewayId
                    activateContext.timeout = 300
                    routerContext.route = "pages/activator/sub"
                } else {
                    routerContext.route = "pages/category/select"
                }
                return
            }
            "mili.intent.action.DEVICE_SETNET" -> {
                activateContext.clear()
                intent.getStringExtra("mili.intent.extra.HOME_ID")?.let {
                    activateContext.homeId = it
                }
                intent.getStringExtra("mili.intent.extra.PRODUCT_ID")?.let {
                    // Takes the four characters at indexes 3 to 6, so an ID of ABC1234XYZ gives
                    // 1234. An ID shorter than seven characters throws
                    // StringIndexOutOfBoundsException.
                    val categoryCode = it.substring(3, 7)
                    activateContext.categoryCode = categoryCode
                    activateContext.productId = it
                }
                // Runs after the product-ID branch, so an explicit category code replaces the
                // derived one.
                intent.getStringExtra("mili.intent.extra.CATEGORY_CODE")?.let {
                    activateContext.categoryCode = it
                }
                // Forces a BLE-only process and marks the flow as Wi-Fi setup only.
                activateContext.addProcess = listOf(SetNetworkMode.BLE.value)
                activateContext.setNetworkMode = SetNetworkMode.BLE.value
                activateContext.onlySetWifi = true
                routerContext.route = "pages/product/guide"
                return
            }
        }
        logger.debug("")
    }

    /**
     * 通知被点击
     * @param payload 消息数据
     */
    private fun onNotificationClicked(payload: String) {
        logger.debug("[PUSH] onNotificationClicked: payload={}", payload)
        EventBus.getDefault().post(PushClickEvent(payload))
    }

    /**
     * 订阅导航索引事件
     * @param event 导航索引事件
     */
    @Subscribe(priority = 0)
    fun onNavIndex(event: NavIndexEvent) {
        // The value passed to the initialize callback is wrapped in PushAO and registered through
        // userRepository. The activity then finishes two seconds later.
        pushClient.initialize {
            userRepository.registerPush(PushAO(it))
        }
        delayFinish()
    }

    /**
     * 订阅设备添加事件
     * @param event 设备添加事件
     */
    @Subscribe
    fun onDeviceAdd(event: DeviceAddEvent) {
        // Finishes immediately, with no delay, once a device has been added.
        finish()
    }

    /**
     * 订阅权限请求事件
     * @param event 权限请求事件
     */
    @Subscribe
    fun onPermissionRequest(event: PermissionRequestEvent) {
        // The timestamp is stored before launching, so the result callback can subtract it from
        // the current time.
        requestTime = System.currentTimeMillis()
        requestPermissionLauncher.launch(event.permission)
    }

    /**
     * 延迟2s后finish
     */
    private fun delayFinish() {
        logger.debug("[$this] delayFinish")
        // Because the coroutine runs on lifecycleScope, it is cancelled if the activity is
        // destroyed during the 2000 ms wait, and finish is then skipped.
        lifecycleScope.launch {
            delay(2000L)
            finish()
        }
    }
}
