/*
 * Drives the product guide step before device activation: it picks the guide layout and network
 * mode, loads the category guide from the device repository, and then opens the activator.
 * Construction runs getProduct once, which reads the shared ActivateContext (the only-Wi-Fi flag,
 * one hard-coded product id, or the first step of addProcess) and then fetches the guide for the
 * chosen mode. After the UI changes networkMode, onNetworkModeChanged fetches the guide again.
 * navActivatorBySetNetworkMode writes the final mode back into ActivateContext, and also an AP
 * token when needed, before it navigates.
 */
package com.elmevik.smarthome.page.product

import dagger.hilt.android.lifecycle.HiltViewModel
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavController

import com.elmevik.activator.entity.ActivateContext
import com.elmevik.app.core.app.toastShow
import com.elmevik.entity.constant.NetworkMode
import com.elmevik.entity.constant.SetNetworkMode
import com.elmevik.entity.vo.ProductGuideVO
import com.elmevik.iot.repository.DeviceRepository
import com.elmevik.smarthome.router.navActivatorBySetNetworkMode

import javax.inject.Inject

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

@HiltViewModel
class ProductGuideViewModel @Inject constructor(
    private val activateContext: ActivateContext,
    private val deviceRepository: DeviceRepository
) : ViewModel() {

    /** 引导页类型: 1 本地引导, 2 引导页面 */
    val viewType = mutableStateOf<Int>(GuideViewType.NONE)

    /** 标题 */
    val title = mutableStateOf("")
    val loading = mutableStateOf(true)

    /** 品类编码 */
    private val categoryCode = activateContext.categoryCode!!

    /** 是否显示网关设备配网模式选择 */
    val showNetworkMode = mutableStateOf(false)

    /** 网关设备配网模式选择 */
    val networkModeList = mutableStateListOf<String>()
    /**
     * Sent with every guide request. Only the Wi-Fi-only and fixed-product branches assign it in
     * getProduct, so other products request the guide with a null mode.
     */
    val networkMode = mutableStateOf<String?>(null)

    val productGuide = mutableStateOf<ProductGuideVO?>(null)

    /**
     * Tracks only the fetches from onNetworkModeChanged; the launch in getProduct is not stored
     * here.
     */
    private var guideJob: Job? = null

    init {
        getProduct()
    }

    /**
     * 获取用户选择的 产品数据
     */
    private fun getProduct() {
        viewModelScope.launch {
            loading.value = true
            // 传入只配置的wifi
            if (activateContext.onlySetWifi) {
                title.value = ""
                viewType.value = GuideViewType.WIFI
                networkMode.value = NetworkMode.WIFI.value
                showNetworkMode.value = false
            } else {
                // 网关设备品类 特殊处理
                if (activateContext.productId == "0MLGW0000103") {
                    networkModeList.addAll(listOf(NetworkMode.WIRED.value, NetworkMode.WIFI.value))
                    networkMode.value = NetworkMode.WIRED.value
                    title.value = "设备操作引导"
                    viewType.value = GuideViewType.PRODUCT
                    showNetworkMode.value = true
                } else {
                    // Only the first entry of addProcess picks the layout. For example, a process
                    // starting with AP shows the Wi-Fi guide, while any other value or a null list
                    // shows the product guide.
                    when (activateContext.addProcess?.first()) {
                        // BLE, AP, QRCODE_EZ 配网
                        SetNetworkMode.BLE.value,
                        SetNetworkMode.AP.value,
                        SetNetworkMode.QRCODE_EZ.value -> {
                            title.value = ""
                            viewType.value = GuideViewType.WIFI
                        }
                        else -> {
                            title.value = "设备操作引导"
                            viewType.value = GuideViewType.PRODUCT
                        }
                    }
                    showNetworkMode.value = false
                }
            }

            //加载设备引导
            val ro = deviceRepository.getCategoryGuide(
                categoryCode,
                networkMode.value
            )

            if (ro.isSuccess) {
                productGuide.value = ro.data
            } else {
                toastShow(ro)
            }
            // Cleared after both outcomes, so a failed fetch still hides the loading state after
            // its toast.
            loading.value = false
        }
    }

    fun onNetworkModeChanged() {
        // A fetch for an earlier choice still in flight is cancelled, so its guide cannot land last.
        guideJob?.cancel()
        guideJob = viewModelScope.launch {
            // Any value other than wired, null included, takes the Wi-Fi layout. showNetworkMode
            // is true in both branches, so the mode selector stays visible.
            if(networkMode.value == NetworkMode.WIRED.value){
                title.value = "设备操作引导"
                viewType.value = GuideViewType.PRODUCT
                showNetworkMode.value = true
            } else {
                title.value = ""
                viewType.value = GuideViewType.WIFI
                showNetworkMode.value = true
            }

            //加载设备引导
            val ro = deviceRepository.getCategoryGuide(
                categoryCode,
                networkMode.value
            )

            if (ro.isSuccess) {
                productGuide.value = ro.data
            } else {
                toastShow(ro)
            }
        }
    }

    fun navActivatorBySetNetworkMode(navController: NavController) {
        viewModelScope.launch {
            // 设置配网模式
            val setNetworkMode = if (activateContext.onlySetWifi) {
                activateContext.setNetworkMode
            } else if (activateContext.productId == "0MLGW0000103") {
                if (networkMode.value == NetworkMode.WIRED.value) {
                    SetNetworkMode.WIRED.value
                } else {
                    SetNetworkMode.BLE.value
                }
            } else {
                activateContext.addProcess?.first()
            }
            // Written to the shared context before any AP token request, so it persists even when
            // a failed request stops navigation.
            activateContext.setNetworkMode = setNetworkMode

            // AP配网需要AP token
            if (setNetworkMode == SetNetworkMode.AP.value) {
                /** 获取AP token */
                val ro = deviceRepository.getApToken(activateContext.homeId)
                if (ro.isSuccess) {
                    activateContext.apToken = ro.data
                } else {
                    toastShow(ro)
                    // Leaves the coroutine without navigating, so the user stays on the guide page
                    // after the toast.
                    return@launch
                }
            }
            navController.navActivatorBySetNetworkMode(setNetworkMode)
        }
    }
}
