/*
 * Extension functions on NavController that map each screen to a string route. Most of them go
 * through the query-building navigate overload, which logs the final route and hands it to the
 * library's navigate. navHome and navScan never touch the back stack: they post EventBus events
 * for some subscriber to handle. navWifiSetting and navAppSetting leave the app and start system
 * settings activities through appHolder. navActivatorBySetNetworkMode picks a setup flow from a
 * network mode string, and several setup routes trim the back stack down to the product guide.
 */
package com.elmevik.smarthome.router

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.navigation.NavController
import com.elmevik.app.core.app.appHolder
import com.elmevik.app.core.provider.LoggerProvider
import com.elmevik.entity.constant.SetNetworkMode
import com.elmevik.entity.event.DeviceAddEvent
import com.elmevik.entity.event.NavIndexEvent
import org.greenrobot.eventbus.EventBus

/**
 * With a null or empty map the path is used unchanged, so "pages/error" navigates to exactly
 * "pages/error".
 */
fun NavController.navigate(path: String, queryMap: Map<String, String>? = null) {
    var navPath = path
    if (queryMap != null && queryMap.isNotEmpty()) {
        queryMap.forEach {
            // The first pair opens the query with '?' and later ones use '&', each value encoded;
            // e.g. "pages/web" with {url=x, a=b} becomes "pages/web?url=x&a=b".
            if (navPath == path) {
                navPath += "?${it.key}=${Uri.encode(it.value)}"
            } else {
                navPath += "&${it.key}=${Uri.encode(it.value)}"
            }
        }
    }

    // Logging happens before navigation, so the route is recorded even if navigate then throws.
    LoggerProvider.provideLogger().debug("[nav] $navPath")
    this.navigate(navPath)
}

fun NavController.navError() {
    navigate("pages/error")
}

fun NavController.navLogin() {
    // Removing the splash entry, inclusive, means Back from login cannot return to splash, and
    // launchSingleTop keeps a second login from stacking on top of an existing one.
    navigate("pages/login") {
        launchSingleTop = true
        popUpTo("pages/splash") {
            inclusive = true
        }
    }
}

fun NavController.navForgetPassword(){
    navigate("pages/password/forget")
}

fun NavController.navWeb(url: String) {
    navigate("pages/web", mapOf("url" to url))
}

fun NavController.navHome() {
    EventBus.getDefault().post(NavIndexEvent())
}

fun NavController.navCategorySelect() {
    navigate("pages/category/select")
}
// 选择配网设备
fun NavController.navProductSelect() {
    navigate("pages/product/select")
}
// 来到设备配网引导
fun NavController.navProductGuide(singleTop:Boolean = false) {
    if(singleTop){
        // Popping any existing guide entry, including itself, before pushing a new one leaves a
        // single guide instance on the stack.
        navigate("pages/product/guide"){
            launchSingleTop = true
            popUpTo("pages/product/guide") {
                inclusive = true
            }
        }
    }else{
        navigate("pages/product/guide")
    }

}

// 来到 Ap 配网引导
fun NavController.navApGuide() {
    navigate("pages/product/guide/ap")
}

// 选择 wifi
fun NavController.navWifiSelect() {
    navigate("pages/wifi/select")
}

// 连接Wifi Faq
fun NavController.navWifiFaq() {
    navigate("pages/wifi/faq")
}

// 选择网关设备
fun NavController.navGatewaySelect() {
    navigate("pages/gateway/select")
}

fun NavController.navActivatorBySetNetworkMode(setNetworkMode: String?) {
    // WIRED and BLE share one route; a null or unmatched mode falls through every branch and
    // nothing happens.
    if (setNetworkMode == SetNetworkMode.WIRED.value || setNetworkMode == SetNetworkMode.BLE.value) {
        navActivatorBle()
    } else if (setNetworkMode == SetNetworkMode.AP.value) {
        navApGuide()
    } else if (setNetworkMode == SetNetworkMode.ZIGBEE.value) {
        navActivatorSub()
    } else if (setNetworkMode == SetNetworkMode.QRCODE.value) {
        navScan()
    }else if (setNetworkMode == SetNetworkMode.QRCODE_EZ.value) { // ez
        navEZGuide()
    }
}

fun NavController.navActivatorBle() {
    navigate("pages/activator/gw")
}

fun NavController.navActivatorAP() {
    navigate("pages/activator/ap"){
        // inclusive = false keeps the guide and drops everything above it; e.g. guide → ap guide
        // becomes guide → activator/ap.
        popUpTo("pages/product/guide") {
            inclusive = false
        }
    }
}

fun NavController.navActivatorSub() {
    navigate("pages/activator/sub")
}

fun NavController.navDeviceInfo(
    homeId: String,
    deviceId: String,
    deviceName: String? = null,
    roomId: Long? = null,
) {
    // The ids go straight into the path. deviceName and roomId are added as a query only when
    // non-null; e.g. roomId 7 adds "roomId=7".
    val navPath = "pages/homes/$homeId/devices/$deviceId"
    val queryMap = mutableMapOf<String, String>()

    if (deviceName != null) {
        queryMap["deviceName"] = deviceName
    }

    if (roomId != null) {
        queryMap["roomId"] = "$roomId"
    }

    navigate(navPath, queryMap)
}

// 跳转至 WiFi 设置页
fun NavController.navWifiSetting() {
    Intent(Settings.ACTION_WIFI_SETTINGS).apply {
        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        appHolder.startActivity(this)
    }
}

// 跳转至应用的设置页
fun NavController.navAppSetting(){
    Intent().apply {
        action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        // A package URI for this app opens its own details screen in system settings.
        data = Uri.fromParts("package", appHolder.packageName, null)
        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        appHolder.startActivity(this)
    }
}

// 扫描搜索设备
fun NavController.navScan() {
    EventBus.getDefault().post(DeviceAddEvent.search())
}

// 跳转至二维码扫码解析
fun NavController.navQrDecoder() {
    navigate("pages/qr/decoder")
}
//ez的配网引导页
fun NavController.navEZGuide(){
    // Same stack trimming as navActivatorAP, so Back lands on the product guide.
    navigate("pages/activator/ez/guide"){
        popUpTo("pages/product/guide") {
            inclusive = false
        }
    }
}
//配网页面
fun NavController.navEZActivator(){
    navigate("pages/activator/ez"){
        popUpTo("pages/product/guide") {
            inclusive = false
        }
    }
}
